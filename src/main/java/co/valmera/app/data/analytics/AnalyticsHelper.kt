package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's video analytics: events go to the log (no analytics service is reached here).
 */
object AnalyticsHelper {

    @JvmStatic
    fun logEvent(context: Context, params: HashMap<String, Any>) {
        Timber.d("video event %s", params)
    }
}
