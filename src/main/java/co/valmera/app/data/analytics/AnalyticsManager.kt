/*
 * Every analytics event goes to trackEvent, which writes the parameter map to the Timber debug
 * log. logEvent, track, sendEvents and sendEvent forward to it with their arguments unchanged.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's analytics events: they go to the log (no analytics service is reached here).
 */
object AnalyticsManager {

    @JvmField
    val instance: AnalyticsManager = this

    @JvmStatic
    fun trackEvent(params: Map<String, Any?>, context: Context) = Timber.d("event %s", params)

    @JvmStatic
    fun logEvent(params: Map<String, Any?>, context: Context) = trackEvent(params, context)

    @JvmStatic
    fun track(params: Map<String, Any?>, context: Context) = trackEvent(params, context)

    @JvmStatic
    fun sendEvents(params: Map<String, Any?>, context: Context) = trackEvent(params, context)

    @JvmStatic
    fun sendEvent(params: Map<String, Any?>, context: Context) = trackEvent(params, context)
}
