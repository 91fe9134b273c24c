package droidninja.filepicker.models.sort

/** Stand-in for the file picker library (not served here): how picked documents are listed. */
enum class SortingTypes {
    NAME, NONE
}
