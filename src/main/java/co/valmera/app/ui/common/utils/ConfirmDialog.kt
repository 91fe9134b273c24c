/*
 * A dialog fragment built from four texts kept in its arguments, with button clicks passed to a
 * listener set on the instance. newInstance stores the texts and onViewCreated reads them back.
 * Each button calls every callback name of ConfirmDialogListener for its side, so callers may
 * override any one of them.
 */
package co.valmera.app.ui.common.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.valmera.edut.R

/**
 * Title, message and two buttons. An empty button text hides that button; a null message hides
 * the message. The buttons only report to the listener: callers dismiss the dialog themselves.
 */
class ConfirmDialog : DialogFragment() {

    /**
     * Held only in this instance and not in the arguments, so a new instance of the dialog has no
     * listener until one is set on it.
     */
    private var listener: ConfirmDialogListener? = null

    fun setListener(listener: ConfirmDialogListener?) {
        this.listener = listener
    }

    fun setDialogListener(listener: ConfirmDialogListener?) = setListener(listener)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // The title does not go through bind, so it stays visible even when null or empty.
        view.findViewById<TextView>(R.id.tv_title).text = args.getString(ARG_TITLE)
        bind(view.findViewById(R.id.tv_message), args.getString(ARG_MESSAGE))
        bind(view.findViewById<TextView>(R.id.btn_negative), args.getString(ARG_NEGATIVE)).setOnClickListener {
            // Called in this order: onCancel, onNegativeButtonClicked, onNegativeClick,
            // onCancelClick. With no listener the click does nothing.
            listener?.run { onCancel(); onNegativeButtonClicked(); onNegativeClick(); onCancelClick() }
        }
        bind(view.findViewById<TextView>(R.id.btn_positive), args.getString(ARG_POSITIVE)).setOnClickListener {
            listener?.run { onConfirm(); onPositiveButtonClicked(); onPositiveClick(); onConfirmClick() }
        }
    }

    /**
     * Hides the view when the text is null or empty and returns the view, so a click listener can
     * be chained onto the call.
     */
    private fun bind(view: TextView, text: String?): TextView {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        return view
    }

    companion object {
        const val TAG = "ConfirmDialog"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        @JvmStatic
        fun newInstance(negativeText: String?, positiveText: String?, title: String?, message: String?) =
            ConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_NEGATIVE, negativeText)
                    putString(ARG_POSITIVE, positiveText)
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}
