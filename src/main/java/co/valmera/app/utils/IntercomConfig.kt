/*
 * Both getters return fixed empty strings; no configuration is read.
 */
package co.valmera.app.utils

/**
 * Keys of the org's Intercom workspace. The build holds none, so Intercom gets empty keys.
 */
object IntercomConfig {

    @JvmStatic
    fun getApiKey(): String = ""

    @JvmStatic
    fun getAppId(): String = ""
}
