/*
 * Answers connectivity questions from ConnectivityManager and treats every missing piece as
 * offline.
 */
package co.valmera.app.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /** Whether the device has a connected network. */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // A null context, or a service that is not a ConnectivityManager, returns false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network gives null, which is not equal to true, so the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
