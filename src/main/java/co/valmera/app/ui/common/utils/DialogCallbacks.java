/*
 * Holds a nested alias of ConfirmDialogListener; the private constructor keeps the holder itself
 * from being instantiated.
 */
package co.valmera.app.ui.common.utils;

public final class DialogCallbacks {

    private DialogCallbacks() {}

    /** {@link ConfirmDialog}'s listener, as onConfirm / onCancel. */
    public interface ConfirmDialogListener extends co.valmera.app.ui.common.utils.ConfirmDialogListener {}
}
