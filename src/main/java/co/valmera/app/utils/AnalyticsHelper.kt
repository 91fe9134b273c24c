/*
 * Writes each event name to the debug log through Timber; the context argument is never read.
 */
package co.valmera.app.utils

import android.content.Context
import timber.log.Timber

/** Screen events of the store's test pages: they go to the log (no analytics service is reached here). */
object AnalyticsHelper {

    @JvmStatic
    fun logEvent(context: Context, event: String) {
        Timber.d("event %s", event)
    }
}
