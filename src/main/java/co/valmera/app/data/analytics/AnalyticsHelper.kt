package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's screen analytics: events go to the log (no analytics service is reached here).
 */
object AnalyticsHelper {

    @JvmStatic
    fun logEvent(context: Context, params: HashMap<String, String?>) {
        Timber.d("event %s", params)
    }
}
