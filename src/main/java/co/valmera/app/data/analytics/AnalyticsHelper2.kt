/*
 * Store, video-click and resell-permission analytics are written to the Timber debug log, with
 * each call formatting its map into one line and returning. trackEvents and logEvent forward to
 * trackEvent, so all three names produce the same store event line, and instance returns the
 * object itself.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's store analytics: events go to the log (no analytics service is reached here).
 */
object AnalyticsHelper2 {

    @JvmStatic
    fun trackEvent(context: Context, params: Map<String, *>) {
        Timber.d("store event %s", params)
    }

    @JvmStatic
    fun logStoreBaseEvent(context: Context, params: HashMap<String, Any>) {
        Timber.d("store event %s", params)
    }

    /** The helper itself, for callers that reach it as AnalyticsHelper2.instance. */
    val instance get() = this

    fun trackVideoClick(context: Context, params: HashMap<String, Any>) {
        Timber.d("video click %s", params)
    }

    @JvmStatic
    fun trackResellPermission(context: Context, params: HashMap<String, Any?>) {
        Timber.d("resell permission %s", params)
    }

    /** trackEvent under the name the course page calls it by. */
    @JvmStatic
    fun trackEvents(context: Context, params: Map<String, *>) = trackEvent(context, params)

    /** trackEvent under the name the bundle purchase calls it by. */
    @JvmStatic
    fun logEvent(context: Context, params: Map<String, *>) = trackEvent(context, params)
}
