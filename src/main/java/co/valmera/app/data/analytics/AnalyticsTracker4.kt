/*
 * Offers one static entry point that writes a single debug line per event, tagged with the given
 * user id; the Context is never read.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The profile screens' event tracker: events, with the profile's user, go to the log (no analytics
 * service is reached here).
 */
object AnalyticsTracker4 {

    @JvmStatic
    fun trackEvent(context: Context, params: HashMap<String, Any>, userId: Int) {
        Timber.d("event %s for user %d", params, userId)
    }
}
