/*
 * Shows a list of profile fields as editable rows, and picks each row's input widget from the
 * model's type. onCreateViewHolder gives every ProfileFieldViewHolder a callback that writes typed
 * text back into the shared subSections list and passes the changed row to the EditUserProfileView
 * listener. onBindViewHolder reads from that same list, so the list and the visible rows stay in
 * step. Document-upload rows send button clicks to handleUploadClick. It either hands an existing
 * file to listener.pickFile or opens the holder's bottom sheet of upload options.
 */
package co.valmera.app.ui.common.edituserprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import java.io.File

/**
 * subSections is the caller's own ArrayList and is edited in place by the text callback, so the
 * caller sees each change without any copy step.
 */
class EditUserProfileAdapter(private val subSections: ArrayList<InfoItemModel>, val listener: EditUserProfileView, private val editUserProfile: EditUserProfile)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return subSections.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_info_field_edit, parent, false)
        // The callback gets an adapter position, the new text and an autosave flag. The position
        // indexes subSections directly, so it must be a valid row index.
        return ProfileFieldViewHolder(view, listener, editUserProfile) { position, text, shouldAutoSave ->
            if (subSections[position].value !== text) {
                val oldText = subSections[position].value
                subSections[position].value = text
                // Keep a document row's file reference instead of overwriting it
                if (subSections[position].type == AppConstants.FieldType.DOCUMENT_UPLOAD.value && (oldText?.contains(".jp") == true
                        || oldText?.contains(".png") == true
                        || oldText?.contains(".pdf") == true
                        || oldText?.contains(".doc") == true
                        || oldText?.contains(".ppt") == true
                        || oldText?.contains(".xls") == true
                        || oldText?.contains(".txt") == true
                        || oldText?.contains(".gif") == true
                        || oldText?.contains(".m4a") == true
                        || oldText?.contains(".mp4") == true)) {
                    // The match is a substring anywhere in the old value, so ".jp" covers both
                    // ".jpg" and ".jpeg". For example, if the old value is "cv.pdf" and the
                    // incoming text is "", the value is set back to "cv.pdf".
                    subSections[position].value = oldText
                }
                // The listener is told even when a document value was just restored, so it may get
                // a model whose value did not change.
                listener.updateSubSection(position, subSections[position], shouldAutoSave)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This adapter only ever creates ProfileFieldViewHolder, so the cast always holds.
        val profileFieldViewHolder = holder as ProfileFieldViewHolder
        val model = subSections[position]

        profileFieldViewHolder.titleView.text = model.subSectionName
        profileFieldViewHolder.valueInput.setText(model.value)
        profileFieldViewHolder.mandatoryLabel.visibility = if (model.isMandatory == AppConstants.YesNo.YES.value) View.VISIBLE else View.GONE

        // The date picker text is bound for every type, but only the DATE branch below makes the
        // picker visible.
        profileFieldViewHolder.datePicker.text = model.value
        profileFieldViewHolder.datePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0)
        profileFieldViewHolder.showLayoutForType(model.type)
        ImageUtils2.loadImage(profileFieldViewHolder.listIcon,
                model.iconUrl,
                ContextCompat.getDrawable(profileFieldViewHolder.itemView.context, R.drawable.ic_edit))

        // Only 0 disables the input. Any other value, not just 1, leaves it enabled.
        if (model.isValueEditable == 0) {
            profileFieldViewHolder.valueInput.isEnabled = false
            profileFieldViewHolder.valueInput.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        } else {
            profileFieldViewHolder.valueInput.isEnabled = true
            profileFieldViewHolder.valueInput.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
        }

        // Padding is set again after the background swap, because setting a background resource
        // can replace the view's padding with the drawable's own.
        val paddingHorizontal = ValmeraApplication.context.resources.getDimension(R.dimen.ayp_16dp).toInt()
        val paddingVertical = ValmeraApplication.context.resources.getDimension(R.dimen.ayp_12dp).toInt()
        profileFieldViewHolder.valueInput.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)


        // These type-specific changes run after showLayoutForType, so they can override the layout
        // it chose.
        when (model.type) {
            AppConstants.FieldType.EMAIL.value -> {
                profileFieldViewHolder.valueInput.inputType = EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }

            AppConstants.FieldType.NUMBER.value -> {
                profileFieldViewHolder.valueInput.inputType = EditorInfo.TYPE_CLASS_NUMBER
            }

            AppConstants.FieldType.MOBILE.value -> {
                profileFieldViewHolder.valueInput.inputType = EditorInfo.TYPE_CLASS_NUMBER
            }

            AppConstants.FieldType.RADIO.value -> {
                // A read-only radio field keeps the disabled text input and shows its value as
                // plain text instead of the options.
                if (model.isValueEditable == 1) {
                    profileFieldViewHolder.inputLayout.visibility = View.GONE
                    profileFieldViewHolder.radioLayout.visibility = View.VISIBLE
                    profileFieldViewHolder.populateRadioOptions(model.options, model.value)
                }
            }

            AppConstants.FieldType.DATE.value -> {
                profileFieldViewHolder.inputLayout.visibility = View.GONE
                profileFieldViewHolder.datePicker.visibility = View.VISIBLE
            }

            AppConstants.FieldType.PERCENT.value -> {
                profileFieldViewHolder.valueInput.inputType = EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL
            }

            AppConstants.FieldType.DOCUMENT_UPLOAD.value -> {
                val textChange = !URLUtil.isValidUrl(model.value) && !File("${model.value}").exists()
                profileFieldViewHolder.uploadButton.text = if (textChange) "Upload" else "View File"
                // The button is disabled only when there is nothing to view and the field cannot
                // be edited.
                profileFieldViewHolder.uploadButton.isEnabled = !textChange || model.isValueEditable == 1
                // INVISIBLE, unlike GONE, keeps the space of the delete and reupload labels, so
                // the row layout does not shift.
                if (model.value.isNullOrEmpty() || model.isValueEditable != 1) {
                    profileFieldViewHolder.deleteText.visibility = View.INVISIBLE
                    profileFieldViewHolder.reuploadText.visibility = View.INVISIBLE
                } else {
                    profileFieldViewHolder.deleteText.visibility = View.VISIBLE
                    profileFieldViewHolder.reuploadText.visibility = View.VISIBLE
                }

                // The listener is set again on every bind, so a recycled holder acts on the model
                // of its current row.
                profileFieldViewHolder.uploadButton.setOnClickListener {
                    handleUploadClick(model, this, profileFieldViewHolder, it)
                }
            }

            AppConstants.FieldType.DROP_DOWN.value -> {
                profileFieldViewHolder.inputLayout.visibility = View.GONE
                profileFieldViewHolder.spinner.visibility = View.VISIBLE
                profileFieldViewHolder.populateCountrySpinner(model.options, model.value, model.subSectionName)
            }

            else -> {
                profileFieldViewHolder.valueInput.inputType = EditorInfo.TYPE_CLASS_TEXT
            }
        }

    }

    // Opens an existing file, otherwise shows the upload options
    private fun handleUploadClick(item: InfoItemModel, adapter: EditUserProfileAdapter, holder: ProfileFieldViewHolder, view: View) {
        // This uses the same URL-or-existing-file test as the label in onBindViewHolder, plus a
        // non-empty check. So "View File" leads to pickFile and "Upload" leads to the bottom
        // sheet.
        if (!item.value.isNullOrEmpty() && (URLUtil.isValidUrl(item.value) || File("${item.value}").exists())) {
            adapter.listener.pickFile(item)
        } else {
            holder.bottomSheetDialog.show()
        }
    }
}
