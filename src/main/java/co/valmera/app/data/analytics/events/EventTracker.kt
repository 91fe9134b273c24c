/*
 * Logs each named event with its parameters at debug level; a null map prints as "null", and
 * Context is never read.
 */
package co.valmera.app.data.analytics.events

import android.content.Context
import timber.log.Timber

/** The app's named events: they go to the log (no analytics service is reached here). */
object EventTracker {
    fun logEvent(context: Context, event: String, params: Map<String, Any?>?) {
        Timber.d("event %s %s", event, params)
    }
}
