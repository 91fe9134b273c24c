package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's event tracker: events go to the log (no analytics service is reached here).
 */
object AnalyticsTracker2 {

    @JvmStatic
    fun trackEvent(context: Context, params: Map<String, Any?>) {
        Timber.d("event %s", params)
    }

    fun trackLandingScreenSelected(context: Context, attributes: HashMap<String, String>) {
        Timber.d("landing screen selected %s", attributes)
    }

    /** A new user finished registering. */
    @JvmStatic
    fun trackUserRegistration(context: Context) = trackEvent(context, mapOf("ACTION" to "user_registration"))
}
