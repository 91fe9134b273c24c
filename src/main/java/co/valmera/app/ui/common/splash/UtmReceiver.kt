package co.valmera.app.ui.common.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import co.valmera.app.utils.ErrorLogger
import com.google.android.gms.analytics.CampaignTrackingReceiver

/**
 * Receives a broadcast carrying a referrer extra, passes that value to UtmUpdateService as a save
 * request, then forwards the same intent to CampaignTrackingReceiver. Any exception is logged
 * instead of propagating out of onReceive.
 */
class UtmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            context.also {
                intent.extras?.let { bundle ->
                    val referralInfo = bundle.getString("referrer") ?: ""
                    Intent(context, UtmUpdateService::class.java).also { serviceIntent ->
                        serviceIntent.action = "ACTION_SAVE_UTM"
                        serviceIntent.putExtra("PARAM_UTM_DATA", referralInfo)
                        context.let { con ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                con.startForegroundService(serviceIntent)
                            } else {
                                con.startService(serviceIntent)
                            }
                        }
                    }

                }
                // Forwarding runs whether or not extras were present.
                CampaignTrackingReceiver().onReceive(context, intent)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
