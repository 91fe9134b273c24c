/*
 * Shows a bottom sheet where the user edits a poster's heading, three titles, four tips,
 * organisation name and phone, then passes the result to a listener. When the view is created,
 * each input is filled from the model or hidden according to the VisibilityState flags, and gets a
 * length filter and a live counter. The save button is wired, and after the first layout the sheet
 * is forced fully open. On save, the sheet writes trimmed text back into the PosterItemModel
 * object it was given, dismisses itself, and calls SaveListener.onSaved with that model plus the
 * trimmed organisation name and phone.
 */
package co.valmera.app.ui.tutor.grow

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import co.valmera.app.R as AppR
import co.valmera.app.ui.base.BaseBottomSheet
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The caller's posterItemModel object is mutated in place on save, so the caller sees the edits
 * even before onSaved runs. orgName and phone are only read, for display and for the change
 * summary.
 */
class EditPosterSheet(
    val posterItemModel: PosterItemModel,
    private val orgName: String,
    private val phone: String,
    private val editableFields: EditPosterActivity.VisibilityState
) : BaseBottomSheet() {

    /**
     * Called once per save click, after dismiss(), with the mutated model and the trimmed
     * organisation and phone text.
     */
    interface SaveListener {
        fun onSaved(posterItem: PosterItemModel, orgName: String, phone: String)
    }

    /**
     * When this is null, saving still updates the model and closes the sheet, but nothing is told
     * about it.
     */
    var listener: SaveListener? = null

    /**
     * For the system, which recreates a shown sheet without the values above; such a sheet
     * closes itself in onCreate.
     */
    constructor() : this(PosterItemModel(null, null, null, 0, null, null, null, null, null, null, null, null, null), "", "", EditPosterActivity.VisibilityState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * Inflated without attaching to the container. Every later lookup goes through requireView(),
     * so those helpers must only run after this returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_edit_poster, container, false)

    /**
     * populateFields has to run before anything reads the inputs, because it loads the starting
     * values that the counters and the change summary compare against.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateFields()
        bindSaveButton()
        registerLayoutListener(view)
    }

    /**
     * The suppression covers removeGlobalOnLayoutListener, which is deprecated and only used below
     * Jelly Bean.
     */
    @Suppress("DEPRECATION")
    private fun registerLayoutListener(view: View) {
        // The listener removes itself on its first callback, so expansion is forced once. Left in
        // place, every relayout, such as one caused by the keyboard, would snap the sheet back to
        // expanded.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                // The casts throw ClassCastException if the dialog is not a BottomSheetDialog or
                // if the Material container with design_bottom_sheet is not a FrameLayout.
                val dialog = dialog as BottomSheetDialog
                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                BottomSheetBehavior.from<View>(bottomSheet).apply {
                    // Starting expanded with a peek height of 0 shows the whole form at once and
                    // leaves the collapsed state with zero height.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    peekHeight = 0
                }
            }
        })
    }

    /**
     * Assigning the array replaces every filter already on the EditText, including any set in the
     * layout. LengthFilter truncates typed or pasted input past maxLength.
     */
    private fun limitLength(editText: EditText, maxLength: Int) {
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Shows the starting count, then refreshes it on every edit. For example, a heading holding
     * "hello" reads "5/40". The filter is added after bindField has set the text, so a stored
     * value of 45 characters is not cut and shows "45/40".
     */
    private fun bindCounter(editText: EditText, textView: TextView, maxLength: Int) {
        limitLength(editText, maxLength)
        showCharCount(textView, maxLength, editText.text.length)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // s is the full text after the change, so its length is the new total, not the size of
            // the edit.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { showCharCount(textView, maxLength, it.length) }
            }
        })
    }

    private fun showCharCount(textView: TextView, maxLength: Int, length: Int) {
        textView.text = "$length/$maxLength"
    }

    /**
     * Every field is filled or hidden first, and the counters are bound afterwards so their
     * starting counts read the loaded text. Counters are attached to hidden fields as well.
     */
    private fun populateFields() {
        bindField(
            value = posterItemModel.heading,
            editText = requireView().findViewById(AppR.id.enter_heading),
            inputLayout = requireView().findViewById(AppR.id.headingLayout),
            charCountTextView = requireView().findViewById(AppR.id.tvHeadingCharCount),
            visible = editableFields.hasHeading
        )
        bindField(
            value = posterItemModel.title1,
            editText = requireView().findViewById(AppR.id.enter_title1),
            inputLayout = requireView().findViewById(AppR.id.title1Layout),
            charCountTextView = requireView().findViewById(AppR.id.tvText1),
            visible = editableFields.hasTitle1
        )
        bindField(
            value = posterItemModel.title2,
            editText = requireView().findViewById(AppR.id.enter_title2),
            inputLayout = requireView().findViewById(AppR.id.title2Layout),
            charCountTextView = requireView().findViewById(AppR.id.tvText2),
            visible = editableFields.hasTitle2
        )
        bindField(
            value = posterItemModel.title3,
            editText = requireView().findViewById(AppR.id.enter_title3),
            inputLayout = requireView().findViewById(AppR.id.title3Layout),
            charCountTextView = requireView().findViewById(AppR.id.tvText3),
            visible = editableFields.hasTitle3
        )
        bindField(
            value = posterItemModel.tip1,
            editText = requireView().findViewById(AppR.id.enter_tip1),
            inputLayout = requireView().findViewById(AppR.id.tips1Layout),
            charCountTextView = requireView().findViewById(AppR.id.tipText1),
            visible = editableFields.hasTip1
        )
        bindField(
            value = posterItemModel.tip2,
            editText = requireView().findViewById(AppR.id.enter_tip2),
            inputLayout = requireView().findViewById(AppR.id.tips2Layout),
            charCountTextView = requireView().findViewById(AppR.id.tipText2),
            visible = editableFields.hasTip2
        )
        bindField(
            value = posterItemModel.tip3,
            editText = requireView().findViewById(AppR.id.enter_tip3),
            inputLayout = requireView().findViewById(AppR.id.tips3Layout),
            charCountTextView = requireView().findViewById(AppR.id.tipText3),
            visible = editableFields.hasTip3
        )
        bindField(
            value = posterItemModel.tip4,
            editText = requireView().findViewById(AppR.id.enter_tip4),
            inputLayout = requireView().findViewById(AppR.id.tips4Layout),
            charCountTextView = requireView().findViewById(AppR.id.tipText4),
            visible = editableFields.hasTip4
        )
        bindSimpleField(
            value = orgName,
            editText = requireView().findViewById(AppR.id.enter_org),
            inputLayout = requireView().findViewById(AppR.id.orgLayout),
            visible = editableFields.hasOrgName
        )
        bindSimpleField(
            value = phone,
            editText = requireView().findViewById(AppR.id.enter_whatsapp),
            inputLayout = requireView().findViewById(AppR.id.whatsAppLayout),
            visible = editableFields.hasWhatsapp
        )

        // Limits are 40 for the heading, 50 for each title and tip, 35 for the organisation name
        // and 23 for the phone.
        bindCounter(requireView().findViewById(AppR.id.enter_heading), requireView().findViewById(AppR.id.tvHeadingCharCount), 40)
        bindCounter(requireView().findViewById(AppR.id.enter_title1), requireView().findViewById(AppR.id.tvText1), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_title2), requireView().findViewById(AppR.id.tvText2), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_title3), requireView().findViewById(AppR.id.tvText3), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_tip1), requireView().findViewById(AppR.id.tipText1), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_tip2), requireView().findViewById(AppR.id.tipText2), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_tip3), requireView().findViewById(AppR.id.tipText3), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_tip4), requireView().findViewById(AppR.id.tipText4), 50)
        bindCounter(requireView().findViewById(AppR.id.enter_org), requireView().findViewById(AppR.id.tvOrgName), 35)
        bindCounter(requireView().findViewById(AppR.id.enter_whatsapp), requireView().findViewById(AppR.id.tvWhatsAppNo), 23)
    }

    /**
     * When visible, the input, its container and its counter are shown and the value is loaded. A
     * null value leaves the input empty. When hidden, all three are set to GONE and the input
     * keeps whatever text the layout gave it.
     */
    private fun bindField(
        value: String?,
        editText: EditText,
        inputLayout: View,
        charCountTextView: TextView,
        visible: Boolean
    ) {
        if (visible) {
            editText.visibility = View.VISIBLE
            inputLayout.visibility = View.VISIBLE
            charCountTextView.visibility = View.VISIBLE
            editText.setText(value)
            return
        }
        inputLayout.visibility = View.GONE
        editText.visibility = View.GONE
        charCountTextView.visibility = View.GONE
    }

    /**
     * Same as bindField but with no counter view. The tvOrgName and tvWhatsAppNo counters
     * therefore keep their layout visibility even when their field is hidden.
     */
    private fun bindSimpleField(
        value: String,
        editText: EditText,
        inputLayout: View,
        visible: Boolean
    ) {
        if (visible) {
            editText.visibility = View.VISIBLE
            inputLayout.visibility = View.VISIBLE
            editText.setText(value)
            return
        }
        inputLayout.visibility = View.GONE
        editText.visibility = View.GONE
    }

    private fun bindSaveButton() {
        requireView().findViewById<TextView>(AppR.id.btn_save).setOnClickListener { target ->
            onSaveClicked(target)
        }
    }

    /**
     * buildPayload must run before the model is overwritten, because its summary compares the
     * model's old values with the inputs. Once the fields are copied back, every comparison would
     * find no change. Each input is read and trimmed, including inputs that were hidden.
     */
    private fun onSaveClicked(view: View) {
        buildPayload()
        posterItemModel.heading = requireView().findViewById<EditText>(AppR.id.enter_heading).text.toString().trim()
        posterItemModel.title1 = requireView().findViewById<EditText>(AppR.id.enter_title1).text.toString().trim()
        posterItemModel.title2 = requireView().findViewById<EditText>(AppR.id.enter_title2).text.toString().trim()
        posterItemModel.title3 = requireView().findViewById<EditText>(AppR.id.enter_title3).text.toString().trim()
        posterItemModel.tip1 = requireView().findViewById<EditText>(AppR.id.enter_tip1).text.toString().trim()
        posterItemModel.tip2 = requireView().findViewById<EditText>(AppR.id.enter_tip2).text.toString().trim()
        posterItemModel.tip3 = requireView().findViewById<EditText>(AppR.id.enter_tip3).text.toString().trim()
        posterItemModel.tip4 = requireView().findViewById<EditText>(AppR.id.enter_tip4).text.toString().trim()
        // The phone is read before dismiss(), while the organisation text is read later, inside
        // the listener call.
        val contactNumber = requireView().findViewById<EditText>(AppR.id.enter_whatsapp).text.toString().trim()
        dismiss()
        listener?.onSaved(
            posterItemModel,
            requireView().findViewById<EditText>(AppR.id.enter_org).text.toString().trim(),
            contactNumber
        )
    }

    // The collected map is built but not used any further.
    private fun buildPayload() {
        val payload = hashMapOf<String, Any?>(
            "imageId" to posterItemModel.id,
            "editItems" to buildEditSummary()
        )
    }

    /**
     * Builds a comma-separated list of changed fields in a fixed order. If only the heading and
     * the phone changed, the result is "Header,Phone No."; if nothing changed, it is an empty
     * string.
     */
    private fun buildEditSummary(): String {
        var summary = ""
        // A null heading or title1 to title3 is compared as empty text. Tips are not part of the
        // summary.
        summary = appendChange(posterItemModel.heading ?: "", requireView().findViewById<EditText>(AppR.id.enter_heading).text.toString(), summary, "Header")
        summary = appendChange(posterItemModel.title1 ?: "", requireView().findViewById<EditText>(AppR.id.enter_title1).text.toString(), summary, "Text1")
        summary = appendChange(posterItemModel.title2 ?: "", requireView().findViewById<EditText>(AppR.id.enter_title2).text.toString(), summary, "Text2")
        summary = appendChange(posterItemModel.title3 ?: "", requireView().findViewById<EditText>(AppR.id.enter_title3).text.toString(), summary, "Text3")
        summary = appendChange(orgName, requireView().findViewById<EditText>(AppR.id.enter_org).text.toString(), summary, "OrgName")
        summary = appendChange(phone, requireView().findViewById<EditText>(AppR.id.enter_whatsapp).text.toString(), summary, "Phone No.")
        return summary
    }

    /**
     * Only the edited side is trimmed. An original "Acme" with the edit "Acme  " counts as
     * unchanged, while an original " Acme" left untouched counts as changed. The first label is
     * added without a leading comma.
     */
    private fun appendChange(original: String, updated: String, summary: String, label: String): String {
        return if (original != updated.trim()) {
            if (summary.isEmpty()) summary + label else "$summary,$label"
        } else {
            summary
        }
    }

    companion object {
        /**
         * Builds the sheet the same way as the primary constructor. The caller sets listener on
         * the returned instance before showing it.
         */
        fun create(
            posterItemModel: PosterItemModel,
            orgName: String,
            phone: String,
            editableFields: EditPosterActivity.VisibilityState
        ) = EditPosterSheet(posterItemModel, orgName, phone, editableFields)
    }
}
