/*
 * Every method ends in one Timber debug line. The notification-screen methods log their attributes
 * directly under a fixed label. The generic methods instead add an "event" key to a copy of the
 * caller's map and hand it to trackEvent, and the log* methods forward to them. No method reads
 * its Context, so any Context will do. Because instance is the object itself, Java code reaches
 * the same singleton whether it uses instance or the static methods.
 */
package co.valmera.app.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * The app's event tracker: events go to the log (no analytics service is reached here).
 */
object AnalyticsTracker2 {

    @JvmStatic
    fun trackEvent(context: Context, params: Map<String, Any?>) {
        // String formatting prints the map through its toString, so a null value shows as "null";
        // with no Timber tree planted the call logs nothing.
        Timber.d("event %s", params)
    }

    /**
     * Takes a HashMap of String values, unlike its neighbours' Map<String, Any?>, so a Kotlin
     * caller must build that exact type.
     */
    fun trackLandingScreenSelected(context: Context, attributes: HashMap<String, String>) {
        Timber.d("landing screen selected %s", attributes)
    }

    // the notification screens
    fun logCreateNotificationClick(context: Context, attributes: Map<String, Any?>) = Timber.d("Create notification click %s", attributes)

    /**
     * The notification methods skip trackEvent and log straight to Timber, so a change to
     * trackEvent's format does not reach them.
     */
    fun logNotificationTabChange(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification tab change %s", attributes)

    fun trackScheduleLaterToggled(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification schedule later toggled %s", attributes)

    fun trackLandingScreenClicked(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification landing screen click %s", attributes)

    fun trackAddRecipientClicked(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification add recipient click %s", attributes)

    fun trackSendSmsClicked(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification send SMS click %s", attributes)

    fun trackNotificationCreated(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification created %s", attributes)

    fun trackAddImageClicked(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification add image click %s", attributes)

    fun trackMarkAllAsRead(context: Context, attributes: Map<String, Any?>) = Timber.d("Notifications marked all read %s", attributes)

    fun trackEditNotification(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification edit %s", attributes)

    fun trackDeleteNotification(context: Context, attributes: Map<String, Any?>) = Timber.d("Notification delete %s", attributes)

    /** A new user finished registering. */
    @JvmStatic
    fun trackUserRegistration(context: Context) = trackEvent(context, mapOf("ACTION" to "user_registration"))
    /** The same tracker under the name the home screens give it. */
    @JvmField
    val instance: AnalyticsTracker2 = this

    /**
     * params + pair builds a new map and leaves the caller's untouched; an existing "event" key is
     * overwritten, e.g. {event=x, tab=2} logs as {event=tab view, tab=2}.
     */
    fun trackTabView(context: Context, params: Map<String, Any?>) = trackEvent(context, params + ("event" to "tab view"))

    fun trackSettingsClick(context: Context, params: Map<String, Any?>) = trackEvent(context, params + ("event" to "settings click"))

    /**
     * Sends a one-entry map, so screen "home" logs as "event {screen=home}".
     */
    fun trackScreen(context: Context, screen: String) = trackEvent(context, mapOf("screen" to screen))

    fun trackTabSelected(context: Context, params: Map<String, Any?>) = trackEvent(context, params + ("event" to "tab selected"))

    fun trackAddClick(context: Context, params: Map<String, Any?>) = trackEvent(context, params + ("event" to "add click"))

    fun trackAppVersion(context: Context, params: Map<String, Any?>) = trackEvent(context, params + ("event" to "app version"))

    /**
     * logTabClicked and logAddClicked are aliases, logging the same "tab selected" and "add click"
     * labels as the methods they call.
     */
    fun logTabClicked(context: Context, params: Map<String, Any?>) = trackTabSelected(context, params)

    fun logAddClicked(context: Context, params: Map<String, Any?>) = trackAddClick(context, params)

    /**
     * Passes params through unchanged, adding no "event" key.
     */
    fun logEvent(context: Context, params: Map<String, Any?>) = trackEvent(context, params)
}
