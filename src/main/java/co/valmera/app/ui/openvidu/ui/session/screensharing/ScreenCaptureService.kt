/*
 * Runs as a foreground service alongside screen capture, posting an ongoing low-priority
 * notification as soon as it is created on Android O and later. Clients in the same process bind
 * through LocalBinder to get the service instance. Capture ends through stopCapture, which runs on
 * a STOP start action or when the app task is removed.
 */
package co.valmera.app.ui.openvidu.ui.session.screensharing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import co.valmera.edut.R

class ScreenCaptureService : Service()  {
    private var binder: IBinder = LocalBinder()

    private val notificationId = 101
    private var channelName: String = "screen_capture"
    private var channelId: String = "utils.ScreenCaptureService"
    private var notificationManager: NotificationManager? =
        null

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Below O no channel is created and the service is not promoted to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification()
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): ScreenCaptureService {
            return this@ScreenCaptureService
        }
    }


    private fun showForegroundNotification() {
        val notificationBuilder = NotificationCompat.Builder(
            applicationContext,
            createChannel()
        ).setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Started screen capture")
            .setPriority(NotificationManager.IMPORTANCE_LOW)
            .setCategory("service")
        val notification = notificationBuilder.build()
        // Promotes the service with notification id 101; stopForeground in stopCapture removes
        // this notification.
        startForeground(notificationId, notification)
    }

    /**
     * Returns the channel id so the builder attaches to the channel that was just registered.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel(): String {
        val channel = NotificationChannel(
            channelId, channelName,
            NotificationManager.IMPORTANCE_NONE
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager!!.createNotificationChannel(channel)
        return channelId
    }


    fun stopCapture() {
        // Passing true also removes the ongoing notification before the service stops itself.
        stopForeground(true)
        stopSelf()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        println("onTaskRemoved called")
        super.onTaskRemoved(rootIntent)
        // Cleanup service before destruction
        stopCapture()
    }

    override fun onStartCommand(rootIntent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(rootIntent, flags, startId)
        if (rootIntent != null) {
            if (rootIntent.action == "STOP") {
                stopCapture()
            }
        }
        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY
    }
}
