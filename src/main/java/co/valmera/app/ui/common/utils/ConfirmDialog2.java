/*
 * A plain dialog configured entirely through its constructor and drawn in onCreate. The shorter
 * constructors fill in defaults and pass them on to the longest one, which only stores the values.
 * onCreate then binds them to the layout and wires the buttons. Every button dismisses first and
 * then, if there is a listener, calls each callback name for its side with the type given at
 * construction, so one listener can serve several dialogs and tell them apart by type.
 */
package co.valmera.app.ui.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import co.valmera.edut.R;

/**
 * Icon, title, message, a positive button and, when asked for, a negative button and a close
 * cross. Each button dismisses the dialog and hands the caller's type back to the listener.
 */
public class ConfirmDialog2 extends Dialog {

    /**
     * Its callers name the two buttons in several ways; the dialog calls every name of the button
     * pressed, so each listener overrides only the pair it uses.
     */
    public interface ConfirmDialogListener {
        default void onPositiveClick(int type) {}

        default void onNegativeClick(int type) {}

        default void onPositiveButtonClicked(int type) {}

        default void onNegativeButtonClicked(int type) {}

        default void onPositiveButtonClick(int type) {}

        default void onNegativeButtonClick(int type) {}

        default void onAcceptConfirmed(int type) {}

        default void onAcceptCancelled(int type) {}
    }

    /**
     * Handed back unchanged to every callback; the dialog reads it for nothing else.
     */
    private final int type;
    private final int icon;
    private final String title;
    private final String message;
    private final String positiveText;
    private final ConfirmDialogListener listener;
    private final boolean showNegative;
    private final String negativeText;
    private final boolean showClose;

    public ConfirmDialog2(Context context, int type, int icon, String title, String message, String positiveText,
                          ConfirmDialogListener listener) {
        // Adds showNegative = true, so the negative button shows with the default text.
        this(context, type, icon, title, message, positiveText, listener, true);
    }

    public ConfirmDialog2(Context context, int type, int icon, String title, String message, String positiveText,
                          ConfirmDialogListener listener, boolean showNegative) {
        // The default negative text is the cancel string resource, read from the given context.
        this(context, type, icon, title, message, positiveText, listener, showNegative, context.getString(R.string.cancel));
    }

    public ConfirmDialog2(Context context, int type, int icon, String title, String message, String positiveText,
                          ConfirmDialogListener listener, boolean showNegative, String negativeText) {
        // The close cross stays off unless the longest constructor is used.
        this(context, type, icon, title, message, positiveText, listener, showNegative, negativeText, false);
    }

    public ConfirmDialog2(Context context, int type, int icon, String title, String message, String positiveText,
                          ConfirmDialogListener listener, boolean showNegative, String negativeText, boolean showClose) {
        super(context);
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.listener = listener;
        this.showNegative = showNegative;
        this.negativeText = negativeText;
        this.showClose = showClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; the platform rejects the
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm2);
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        TextView positive = findViewById(R.id.btn_positive);
        positive.setText(positiveText);
        // Dismisses even when there is no listener; with one, it calls onPositiveClick,
        // onPositiveButtonClicked, onPositiveButtonClick and onAcceptConfirmed in that order.
        positive.setOnClickListener(v -> {
            dismiss();
            if (listener == null) return;
            listener.onPositiveClick(type);
            listener.onPositiveButtonClicked(type);
            listener.onPositiveButtonClick(type);
            listener.onAcceptConfirmed(type);
        });
        TextView negative = findViewById(R.id.btn_negative);
        negative.setText(negativeText);
        // Both the flag and a non-empty text are needed: with showNegative true but an empty text,
        // the button stays hidden.
        negative.setVisibility(showNegative && !TextUtils.isEmpty(negativeText) ? View.VISIBLE : View.GONE);
        negative.setOnClickListener(v -> onNegative());
        View close = findViewById(R.id.btn_close);
        // The cross is shown or hidden on its own flag, whatever the negative button does, and it
        // reports as the negative side.
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> onNegative());
    }

    /**
     * Shared by the negative button and the cross, so the listener cannot tell which of the two
     * was pressed.
     */
    private void onNegative() {
        dismiss();
        if (listener == null) return;
        listener.onNegativeClick(type);
        listener.onNegativeButtonClicked(type);
        listener.onNegativeButtonClick(type);
        listener.onAcceptCancelled(type);
    }
}
