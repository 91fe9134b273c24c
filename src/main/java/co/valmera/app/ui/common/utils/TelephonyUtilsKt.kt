/*
 * Picks a two-letter country code for the device: the network country first, then the SIM country,
 * and default when no activity is given.
 */
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager

fun getCountryCode(
    context: Activity?,
    default: String = "IN",
): String {
    if(context==null)
        return default
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    
    val networkCountry = telephonyManager?.networkCountryIso
    if (!networkCountry.isNullOrEmpty()) {
        return networkCountry
    }
    
    val simCountry = telephonyManager?.simCountryIso
    if (!simCountry.isNullOrEmpty()) {
        return simCountry
    }
    
    // Reached when both lookups are empty or the telephony service is unavailable.
    return "IN" // neither network nor SIM country is known
}
