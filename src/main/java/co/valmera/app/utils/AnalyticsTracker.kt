/*
 * Singleton that hands out CleverTap's default instance for the application context. getInstance
 * returns the object itself for Java callers, and init and getTrackingClient both go through
 * getCleverTapInstance.
 */
package co.valmera.app.utils

import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI

/**
 * The app's analytics client (CleverTap).
 */
object AnalyticsTracker {

    @JvmStatic
    fun getInstance(): AnalyticsTracker = this

    /**
     * Whatever context is passed, the application context is what reaches the SDK.
     */
    fun getCleverTapInstance(context: Context): CleverTapAPI? = CleverTapAPI.getDefaultInstance(context.applicationContext)

    /** The client events go to, or null when there is none. */
    fun getTrackingClient(context: Context): CleverTapAPI? = getCleverTapInstance(context)

    /** Starts the tracking client for the app of context. */
    fun init(context: Context) {
        getCleverTapInstance(context)
    }
}
