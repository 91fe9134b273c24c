package droidninja.filepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import droidninja.filepicker.models.sort.SortingTypes

/**
 * Stand-in for the file picker library's builder (the library is not served here). It opens
 * FilePickerActivity, which lists the device's files and returns the picked ones as file Uris
 * under FilePickerConst.KEY_SELECTED_MEDIA or KEY_SELECTED_DOCS.
 */
class FilePickerBuilder {

    private var maxCount = 9
    private var theme = 0

    fun setMaxCount(maxCount: Int): FilePickerBuilder = apply { this.maxCount = maxCount }

    fun setActivityTheme(theme: Int): FilePickerBuilder = apply { this.theme = theme }

    /** The stand-in has no camera; the choice is kept for the call's sake. */
    fun enableCameraSupport(status: Boolean): FilePickerBuilder = this

    /** Files are always listed by name. */
    fun sortDocumentsBy(type: SortingTypes): FilePickerBuilder = this

    fun pickPhoto(context: Activity) = pickPhoto(context, FilePickerConst.REQUEST_CODE_PHOTO)

    fun pickPhoto(context: Activity, requestCode: Int) =
            context.startActivityForResult(intent(context, FilePickerConst.MEDIA_PICKER), requestCode)

    fun pickPhoto(context: Fragment) =
            context.startActivityForResult(intent(context.requireContext(), FilePickerConst.MEDIA_PICKER), FilePickerConst.REQUEST_CODE_PHOTO)

    fun pickFile(context: Activity) = pickFile(context, FilePickerConst.REQUEST_CODE_DOC)

    fun pickFile(context: Activity, requestCode: Int) =
            context.startActivityForResult(intent(context, FilePickerConst.DOC_PICKER), requestCode)

    fun pickFile(context: Fragment) =
            context.startActivityForResult(intent(context.requireContext(), FilePickerConst.DOC_PICKER), FilePickerConst.REQUEST_CODE_DOC)

    private fun intent(context: Context, type: Int): Intent = Intent(context, FilePickerActivity::class.java)
            .putExtra(FilePickerConst.EXTRA_PICKER_TYPE, type)
            .putExtra(FilePickerConst.EXTRA_MAX_COUNT, maxCount)
            .apply { if (theme != 0) putExtra("EXTRA_THEME", theme) }

    companion object {
        @JvmStatic
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }
}
