package droidninja.filepicker

/** Stand-in for the file picker library (not served here): its request codes and result keys. */
object FilePickerConst {
    const val REQUEST_CODE_PHOTO = 233
    const val REQUEST_CODE_DOC = 234
    /** Picked photos, an ArrayList of file Uris. */
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"
    /** Picked documents, an ArrayList of file Uris. */
    const val KEY_SELECTED_DOCS = "SELECTED_DOCS"
    internal const val EXTRA_PICKER_TYPE = "EXTRA_PICKER_TYPE"
    internal const val EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT"
    internal const val MEDIA_PICKER = 17
    internal const val DOC_PICKER = 18
}
