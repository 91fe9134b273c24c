package co.valmera.app.utils

/**
 * File name and URL helpers.
 */
object FileUtils {

    /** text with part put in at index. */
    @JvmStatic
    fun insert(text: String, part: String, index: Int): String = StringBuilder(text).insert(index, part).toString()
}
