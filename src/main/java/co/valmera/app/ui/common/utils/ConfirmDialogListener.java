/*
 * Every callback is an empty default, so an implementation compiles with any subset of them. A
 * positive click calls onConfirm first and a negative click calls onCancel first, followed by the
 * other names.
 */
package co.valmera.app.ui.common.utils;

/**
 * Buttons of {@link ConfirmDialog}. Its callers name the two buttons in several ways; the dialog
 * calls every name of the button pressed, so each listener overrides only the pair it uses.
 */
public interface ConfirmDialogListener {

    default void onConfirm() {}

    default void onCancel() {}

    default void onPositiveButtonClicked() {}

    default void onNegativeButtonClicked() {}

    default void onPositiveClick() {}

    default void onNegativeClick() {}

    default void onConfirmClick() {}

    default void onCancelClick() {}
}
