package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's screen events: they go to the log (no analytics service is reached here).
 */
object AnalyticsTracker {

    @JvmStatic
    fun trackEvent(params: Map<String, Any?>, context: Context) {
        Timber.d("event %s", params)
    }
}
