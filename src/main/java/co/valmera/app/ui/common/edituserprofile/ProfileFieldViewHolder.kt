/*
 * Renders one editable profile field as a RecyclerView row and reports each user edit through the
 * callback, along with the row's adapter position. Typed text, radio choices and spinner choices
 * pass false as the third argument, while a date picked in the dialog passes true. Document-upload
 * rows show an upload area instead of the input area. There, reupload opens a bottom sheet that
 * leads to permission checks and then a single-file document or photo picker, and delete hands
 * clearing to the listener. The binder must call showLayoutForType and the relevant populate
 * method for each row, because nothing in the holder picks the layout by itself.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.utils.DatePickerDialogFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import java.util.Calendar
import java.util.Locale

/**
 * The callback receives the adapter position, the new value as a string and a flag that only the
 * date picker sets to true.
 */
class ProfileFieldViewHolder(root: View,
                             private val listener: EditUserProfileView,
                             private val editUserProfile: EditUserProfile,
                             val viewHolderLister: (Int, String, Boolean) -> Unit) : RecyclerView.ViewHolder(root), View.OnClickListener {

    val listIcon = root.findViewById<AppCompatImageView>(R.id.list_icon)
    val titleView = root.findViewById<AppCompatTextView>(R.id.title)
    val valueInput = root.findViewById<AppCompatEditText>(R.id.value)
    val mandatoryLabel = root.findViewById<AppCompatTextView>(R.id.mandatoryTitle)
    val uploadButton = root.findViewById<AppCompatButton>(R.id.documentUploadButton)
    val reuploadText = root.findViewById<AppCompatTextView>(R.id.reupload)
    val deleteText = root.findViewById<AppCompatTextView>(R.id.delete)
    val inputLayout: LinearLayoutCompat = root.findViewById(R.id.inputLayout)
    val spinner: Spinner = root.findViewById(R.id.spinner)
    private val countryCodeLayout: LinearLayoutCompat = root.findViewById(R.id.countryCodeLayout)
    private val documentUploadLayout = root.findViewById<LinearLayoutCompat>(R.id.documentUploadLayout)
    val radioLayout = root.findViewById<HorizontalScrollView>(R.id.radioLayout)
    private val radioGroup = root.findViewById<RadioGroup>(R.id.radio)
    val datePicker = root.findViewById<AppCompatTextView>(R.id.datePicker)

    /**
     * Assigned by setupBottomSheet, which runs from init, so it is set before any click can reach
     * onClick.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog

    init {
        valueInput.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This fires for programmatic text changes as well as typing, so setting the text
            // during binding also reports that value back for the current position.
            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                viewHolderLister.invoke(adapterPosition, str.toString(), false)
            }
        })
        // clearCheck in populateRadioOptions also fires this listener with checkedId -1, and
        // findViewById then finds no view, so nothing is reported for the cleared state.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onRadioChecked(root, group, checkedId)
        }
        reuploadText.setOnClickListener(this)
        datePicker.setOnClickListener(this)
        deleteText.setOnClickListener(this)
        setupBottomSheet()
    }

    private fun onRadioChecked(root: View, group: RadioGroup?, checkedId: Int) {
        // The lookup goes through the row root, using the ids that populateRadioOptions assigned
        // to the buttons.
        val radioButton: RadioButton? = root.findViewById(checkedId)
        radioButton?.let {
            viewHolderLister.invoke(adapterPosition, radioButton.text.toString(), false)
        }
    }

    /**
     * Month is zero-based, as Calendar.set expects; the date is formatted with the slash
     * day-month-year pattern before it is reported.
     */
    private fun onDateSet(view: View, year: Int, month: Int, day: Int) {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        val date: String = DateUtils.formatDate(calendar.time, view.resources.getString(R.string.date_format_day_month_year_slash))
        viewHolderLister.invoke(adapterPosition, date, true)
    }

    /**
     * Expects a JSON array of objects, each with a "value" string. For example, in
     * ["Indian","Kenyan"], a saved "Kenyan" selects index 1 and a saved "French" falls back to
     * "Indian" at index 0. With no match and no Indian entry, the index stays 0.
     */
    fun populateCountrySpinner(countriesList: String, selectedCountry: String, defaultString: String) {
        val countriesArray = JSONArray(countriesList)
        val countryNames = mutableListOf<String>()
        var index = 0
        var savedFound = false
        for (i in 0 until countriesArray.length()) {
            val country = countriesArray.getJSONObject(i)
            val countryName = country.getString("value")
            // the last entry matching the saved value gets selected; otherwise the last "indian" entry
            if (countryName == selectedCountry) {
                index = i
                savedFound = true
            } else if (!savedFound && countryName.lowercase(Locale.getDefault()) == "indian") {
                index = i
            }
            countryNames.add(countryName)
        }
        // The adapter holds a copy of the names, and the listener below indexes the same list, so
        // a position maps straight to a country name.
        val adapter: ArrayAdapter<String> = ArrayAdapter(ValmeraApplication.context, android.R.layout.simple_spinner_dropdown_item, countryNames.toList())
        spinner.adapter = adapter
        spinner.setSelection(index)
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reports the chosen country name, not its index.
                viewHolderLister.invoke(adapterPosition, countryNames[position], false)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }

        }
    }

    /**
     * Builds the attach sheet once per holder; the document, image and cancel entries route to
     * onClick through this holder.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(editUserProfile)
        val sheetView: View = LayoutInflater.from(itemView.context).inflate(R.layout.layout_bottom_sheet_attach, null)
        val tvAttachAudio: TextView = sheetView.findViewById(R.id.tv_attach_audio)
        val tvAttachDoc: TextView = sheetView.findViewById(R.id.tv_attach_doc)
        val tvAttachImage: TextView = sheetView.findViewById(R.id.tv_attach_image)
        val tvCancel: TextView = sheetView.findViewById(R.id.tv_cancel)

        tvAttachAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audiotrack, 0, 0, 0)
        tvAttachDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0)
        tvAttachImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0)

        tvAttachDoc.setOnClickListener(this)
        tvAttachImage.setOnClickListener(this)
        tvCancel.setOnClickListener(this)

        bottomSheetDialog.setContentView(sheetView)
    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id, which covers both the row's own views and the
        // bottom-sheet entries.
        when (v?.id) {
            R.id.datePicker -> {
                val datePicker = DatePickerDialogFragment()
                val minimumYear: Calendar = Calendar.getInstance()
                // The picker is bounded from 1 January 1900 up to the current moment, so future
                // dates cannot be chosen.
                minimumYear.set(1900, 0, 1, 0, 0, 0)
                datePicker.setMinDate(minimumYear.timeInMillis)
                datePicker.setMaxDate(System.currentTimeMillis())
                // v is non-null here because its id matched this branch.
                datePicker.setOnDateSetListener { year, month, day -> onDateSet(v!!, year, month, day) }
                datePicker.show(editUserProfile.supportFragmentManager, DatePickerDialogFragment.TAG)
            }
            R.id.reupload -> bottomSheetDialog.show()
            R.id.tv_attach_doc -> {
                bottomSheetDialog.dismiss()
                requestDocumentPermissions()
            }
            R.id.tv_attach_image -> {
                bottomSheetDialog.dismiss()
                requestImagePermissions()
            }
            R.id.tv_cancel -> {
                bottomSheetDialog.dismiss()
            }
            R.id.delete -> {
                // The holder keeps no file state; clearing is done by the listener for this
                // position.
                listener.clearFile(adapterPosition)
            }
        }
    }

    /**
     * Expects a JSON array of objects with a "label" string; the group is cleared and emptied
     * before the buttons are rebuilt for the new row.
     */
    fun populateRadioOptions(options: String, selectedOption: String?) {
        val optionsArray = JSONArray(options)
        radioGroup.clearCheck()
        radioGroup.removeAllViews()
        for (i in 0 until optionsArray.length()) {
            val option = optionsArray.getJSONObject(i)
            val button = RadioButton(radioGroup.context)
            button.text = option.getString("label")
            // ids are derived from the row position so rows don't share button ids
            button.id = i + adapterPosition*10
            // The match ignores case, so "yes" checks a "Yes" button; a null selectedOption checks
            // none.
            button.isChecked = option.getString("label").lowercase(Locale.ENGLISH)==selectedOption?.lowercase(Locale.ENGLISH)
            radioGroup.addView(button)
        }
    }

    /**
     * Both areas are hidden first, so exactly one ends up visible whatever the recycled row showed
     * before.
     */
    fun showLayoutForType(type: String?) {
        inputLayout.visibility = View.GONE
        documentUploadLayout.visibility = View.GONE
        if(type == AppConstants.FieldType.DOCUMENT_UPLOAD.value){
            documentUploadLayout.visibility = View.VISIBLE
        }else {
            inputLayout.visibility = View.VISIBLE
        }
    }

    private fun requestImagePermissions() {
        editUserProfile.hideKeyboard()
        // Photos need both storage and camera permission. If either is missing, both are requested
        // under the image request code, so the result can be told apart from a document request.
        if (!editUserProfile.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !editUserProfile.hasPermission(Manifest.permission.CAMERA)) {
            editUserProfile.askPermissions(
                EditUserProfile.RC_IMAGE_PERMS,
                *editUserProfile.presenter.buildPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        } else {
            openImagePicker()
        }
    }

    private fun requestDocumentPermissions() {
        editUserProfile.hideKeyboard()
        // Documents need storage permission only, requested under their own request code.
        if (!editUserProfile.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            editUserProfile.askPermissions(
                EditUserProfile.RC_DOCUMENT_PERMS,
                *editUserProfile.presenter.buildPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        } else {
            openDocumentPicker()
        }
    }

    private fun openDocumentPicker() {
        // Limits the pick to one file and passes the host activity and this row's adapter position
        // to the picker.
        droidninja.filepicker.FilePickerBuilder.instance
            .setMaxCount(1)
            .setActivityTheme(R.style.FilePickerTheme)
            .enableCameraSupport(true)
            .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
            .pickFile(editUserProfile, adapterPosition)
    }

    private fun openImagePicker() {
        // Same single-item setup as the document picker, but it opens photo selection and does not
        // enable camera support explicitly.
        droidninja.filepicker.FilePickerBuilder.instance
            .setMaxCount(1)
            .setActivityTheme(R.style.FilePickerTheme)
            .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
            .pickPhoto(editUserProfile, adapterPosition)
    }

}
