/*
 * Opens the app-private shared preferences named rtc_preferences; Android returns the same
 * instance for that name on each call.
 */
package co.valmera.app.ui.live.utils

import android.content.Context
import android.content.SharedPreferences

/** The live screens' stored engine preferences. */
object RtcPreferences {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = context.getSharedPreferences("rtc_preferences", Context.MODE_PRIVATE)
}
