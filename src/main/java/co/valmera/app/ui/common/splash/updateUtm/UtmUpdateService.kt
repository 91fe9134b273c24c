/*
 * Runs as a short-lived foreground service. Each start posts a low-importance notification, sends
 * the UTM string from the intent to the server with the access token, and stops itself when the
 * request ends, whether it succeeds or fails.
 */
package co.valmera.app.ui.common.splash.updateUtm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import co.valmera.app.ValmeraApplication
import co.valmera.edut.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Sends the install referrer that UtmReceiver hands it (ACTION_SAVE_UTM, PARAM_UTM_DATA) to the
 * server, in the foreground while it does, and stops.
 */
class UtmUpdateService : Service() {

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating one with an id that already
            // exists leaves that channel in place.
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        // startForeground comes before the action check, because a service started with
        // startForegroundService must call it whatever the intent holds.
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification_read).setContentTitle(getString(R.string.app_name)).build())
        if (intent?.action != "ACTION_SAVE_UTM") {
            // stopSelf(startId) stops the service only if no later start has arrived, so a newer
            // request keeps it running.
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val dataManager = (application as ValmeraApplication).appComponent.dataManager()
        val body = JsonObject()
        // A missing extra is sent as an empty string.
        body.addProperty("utm", intent.getStringExtra("PARAM_UTM_DATA").orEmpty())
        disposables.add(dataManager.updateUtm(dataManager.accessToken, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stopSelf(startId) }, { stopSelf(startId) }))
        // Not sticky, so if the process is killed the service is not restarted with a null intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "utm"
        private const val NOTIFICATION_ID = 4711
    }
}
