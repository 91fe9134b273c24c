package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The screens' event log: events go to the log (no analytics service is reached here).
 */
object AnalyticsManager {

    @JvmStatic
    fun logEvent(params: HashMap<String, Any>, context: Context) {
        Timber.d("event %s", params)
    }
}
