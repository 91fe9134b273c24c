/*
 * Chains each button's callback to its other name: onPositiveClicked calls onSubmit and
 * onNegativeClicked calls onCancel. Those two have empty defaults, so overriding any one name is
 * enough.
 */
package co.valmera.app.ui.common.utils;

/**
 * The buttons of an InputDialogFragment. Callers implement either name of each button:
 * onPositiveClicked / onSubmit and onNegativeClicked / onCancel.
 */
public interface InputListener {

    default void onPositiveClicked(String inputText) {
        onSubmit(inputText);
    }

    default void onNegativeClicked(String inputText) {
        onCancel(inputText);
    }

    default void onSubmit(String text) {
    }

    default void onCancel(String text) {
    }
}
