/*
 * Screen analytics events are written to the Timber debug log, mostly through track, which the
 * other entry points forward to. The named trackEvent copies params into a new map (empty when
 * null) and adds the event under ACTION, so the caller's map stays unchanged and any existing
 * ACTION key is overwritten.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * A screen's analytics event with its properties. The analytics clients here are stand-ins, so
 * the event is only logged.
 */
object AnalyticsTracker {

    @JvmStatic
    fun track(params: Map<String, Any?>, context: Context) = Timber.d("event %s", params)

    @JvmStatic
    fun trackEvent(context: Context, params: Map<String, Any?>) = track(params, context)

    @JvmStatic
    fun trackEvent(params: Map<String, Any?>, context: Context) {
        Timber.d("event %s", params)
    }

    /** A named event with its parameters (none: null). */
    @JvmStatic
    fun trackEvent(context: Context, event: String, params: Map<String, Any?>?) =
        track(HashMap<String, Any?>(params ?: emptyMap()).apply { put("ACTION", event) }, context)
    fun logEvent(params: Map<String, Any?>, context: Context) = track(params, context)
}
