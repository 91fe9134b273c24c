package co.valmera.app.ui.common.utils.callback;

import co.valmera.app.ui.common.utils.ConfirmDialogListener;

/** {@link co.valmera.app.ui.common.utils.ConfirmDialog}'s listener, as onPositiveButtonClicked / onNegativeButtonClicked. */
public interface DialogListener extends ConfirmDialogListener {}
