package co.valmera.app.data.analytics

import android.content.Context
import co.valmera.app.utils.AnalyticsTracker

/**
 * The screens' analytics events, each with its attributes, handed to the app's analytics client.
 */
object AnalyticsTracker2 {

    fun trackLandingScreenSelected(context: Context, attributes: HashMap<String, String>) =
            push(context, "Notification landing screen selected", attributes)

    private fun push(context: Context, event: String, attributes: Map<String, Any?>) {
        AnalyticsTracker.getCleverTapInstance(context)?.pushEvent(event, HashMap(attributes))
    }
}
