package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * A screen's analytics event with its properties. The analytics clients here are stand-ins, so
 * the event is only logged.
 */
object AnalyticsManager {

    @JvmStatic
    fun trackEvent(properties: HashMap<String, Any>, context: Context) {
        Timber.d("event %s", properties)
    }
}
