package co.valmera.app.ui.common.utils.listeners;

import co.valmera.app.ui.common.utils.ConfirmDialogListener;

/** {@link co.valmera.app.ui.common.utils.ConfirmDialog}'s listener, as onConfirmClick / onCancelClick. */
public interface ConfirmActionListener extends ConfirmDialogListener {}
