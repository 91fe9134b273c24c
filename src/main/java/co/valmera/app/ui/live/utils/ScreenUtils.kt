/*
 * Reads the density from the given context's resources, so it follows that context's
 * configuration.
 */
package co.valmera.app.ui.live.utils

import android.content.Context

object ScreenUtils {
    /** The screen's density in dpi. */
    @JvmStatic
    fun getDisplayDensity(context: Context): Int = context.resources.displayMetrics.densityDpi
}
