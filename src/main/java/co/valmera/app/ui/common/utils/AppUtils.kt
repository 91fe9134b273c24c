/*
 * Holds null-tolerant checks of text values; toBooleanValue trims and ignores case, so " Yes " is
 * true and null is false.
 */
package co.valmera.app.ui.common.utils

/** Checks of a deeplink's text parameters. */
object AppUtils {

    /**
     * Whitespace-only text counts as no text, so isPresent rejects "  " as well as null.
     */
    @JvmStatic
    fun hasText(text: String?): Boolean = !text.isNullOrBlank()

    /** A value that was given: not empty and not the text "null". */
    @JvmStatic
    fun isPresent(text: String?): Boolean = hasText(text) && !text.equals("null", true)

    @JvmStatic
    fun isNumeric(text: String?): Boolean = ViewUtils.isNumeric(text)

    /** "1", "true" or "yes" is true. */
    @JvmStatic
    fun toBooleanValue(text: String?): Boolean =
        text != null && (text.trim() == "1" || text.trim().equals("true", true) || text.trim().equals("yes", true))
}
