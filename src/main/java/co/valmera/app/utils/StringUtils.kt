/*
 * Wraps Kotlin's isNullOrEmpty for Java callers. Blank text such as " " counts as not empty.
 */
package co.valmera.app.utils

object StringUtils {

    /** Neither null nor "". */
    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
