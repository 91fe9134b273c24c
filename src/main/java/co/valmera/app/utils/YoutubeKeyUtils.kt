/*
 * Returns a fixed empty key; nothing is read from the build or settings.
 */
package co.valmera.app.utils

object YoutubeKeyUtils {

    /**
     * The YouTube key used until the org settings give one. The build holds no key of its own.
     */
    @JvmStatic
    fun getDefaultYoutubeKey(): String = ""
}
