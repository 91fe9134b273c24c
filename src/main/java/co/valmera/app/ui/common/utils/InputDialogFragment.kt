/*
 * A dialog fragment whose texts and options come from its arguments, and whose starting text can
 * also be set on the instance. onCreateView builds the whole view and prefers text set with
 * setInputText over the argument text. Each button passes the field's current text to the listener
 * and does not dismiss, leaving that to the listener.
 */
package co.valmera.app.ui.common.utils

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.valmera.edut.R

/**
 * A dialog with a title, one text field and two buttons; the listener gets the typed text and
 * decides whether the dialog closes.
 */
class InputDialogFragment : DialogFragment() {

    private var listener: InputListener? = null
    private var inputText: String? = null

    fun setListener(listener: InputListener?) {
        this.listener = listener
    }

    fun setInputListener(listener: InputListener?) = setListener(listener)

    /**
     * Works before or after the view exists: the value is kept for onCreateView and, when the view
     * is already there, written to the field at once.
     */
    fun setInputText(text: String?) {
        inputText = text
        view?.findViewById<EditText>(R.id.et_input)?.setText(text)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_input, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tv_input_title).text = args.getString("title")
        val input = view.findViewById<EditText>(R.id.et_input)
        input.hint = args.getString("hint")
        // Numeric input limits the keyboard to digits; otherwise the field keeps its layout's
        // input type.
        if (args.getBoolean("numeric")) input.inputType = InputType.TYPE_CLASS_NUMBER
        input.setText(inputText ?: args.getString("text"))
        view.findViewById<Button>(R.id.btn_input_negative).apply {
            text = args.getString("negative")
            setOnClickListener { listener?.onNegativeClicked(input.text.toString()) }
        }
        view.findViewById<Button>(R.id.btn_input_positive).apply {
            text = args.getString("positive")
            setOnClickListener { listener?.onPositiveClicked(input.text.toString()) }
        }
        return view
    }

    companion object {
        const val TAG = "InputDialogFragment"

        @JvmStatic
        fun newInstance(title: String?, negative: String?, positive: String?, hint: String?, numeric: Boolean, text: String?) =
            InputDialogFragment().apply {
                // The keys must match those onCreateView reads; a missing one reads as null, or as
                // false for the numeric flag.
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("negative", negative)
                    putString("positive", positive)
                    putString("hint", hint)
                    putBoolean("numeric", numeric)
                    putString("text", text)
                }
            }
    }
}
