/*
 * Runs each start through onStartCommand as its own send. A counter of unfinished sends and the
 * newest start id decide when the service stops, and every outcome ends in finish: a failed image,
 * a successful call or a failed call. A send with a banner uploads it on a plain thread, because
 * the signed-URL request blocks, and then continues through the uploader's callbacks. A send
 * without a banner goes straight to the create or edit call on the io scheduler. Each start owns a
 * status notification that first shows an indeterminate sending state and is then replaced by the
 * result.
 */
package co.valmera.app.ui.common.attachment

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.utils.listeners.UploadListener
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.S3Uploader
import co.valmera.edut.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Sends a notification the create screen built (PARAM_BUNDLE) in the background: the banner
 * image in PARAM_PHOTOS is uploaded to a signed URL as CustomUploadDialog uploads, its uploaded
 * URL goes into the notification (PARAM_JSON_OBJECT) as imageUrl, then the notification is
 * created, or notification PARAM_ID edited when PARAM_API_TAG asks for an edit. A system
 * notification titled PARAM_NOTIF_TITLE shows how it went.
 */
class AttachmentUploadService : Service() {

    private lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()
    /**
     * Counts sends begun and not yet finished; it is raised in onStartCommand before any work
     * starts.
     */
    private val pending = AtomicInteger()
    /**
     * Volatile because finish may run on the upload thread. stopSelf with the newest id stops the
     * service only when no newer start has arrived.
     */
    @Volatile private var latestStartId = 0

    override fun onCreate() {
        super.onCreate()
        dataManager = (application as ValmeraApplication).appComponent.dataManager()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val bundle = intent?.getBundleExtra("PARAM_BUNDLE")
        // A start with no bundle stops only itself and is never counted, so it never reaches
        // finish.
        if (bundle == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        pending.incrementAndGet()
        latestStartId = startId
        val title = bundle.getString("PARAM_NOTIF_TITLE") ?: getString(R.string.sending_notification)
        showStatus(startId, title, getString(R.string.sending_notification), true)
        // A missing PARAM_JSON_OBJECT becomes an empty object, so the call still goes out,
        // carrying only imageUrl if an upload adds one.
        val notification = JsonParser.parseString(bundle.getString("PARAM_JSON_OBJECT") ?: "{}").asJsonObject
        // Only the first path in PARAM_PHOTOS is used; any others are ignored.
        val photo = bundle.getStringArrayList("PARAM_PHOTOS")?.firstOrNull()?.let { File(it) }
        if (photo == null) {
            send(startId, title, bundle, notification)
        } else {
            Thread { upload(startId, title, bundle, notification, photo) }.start()
        }
        return START_NOT_STICKY
    }

    /** Off the main thread: asks for a signed URL, then puts the file there. */
    private fun upload(startId: Int, title: String, bundle: Bundle, notification: JsonObject, photo: File) {
        val signed = try {
            val response = dataManager.uploadAttachment(dataManager.accessToken, DateUtils.buildPayload(FileUtils.getFileType(photo), 1, false)).execute()
            // takeIf keeps the first signed entry only when the response succeeded; an IOException
            // also gives null.
            response.body()?.data?.firstOrNull()?.takeIf { response.isSuccessful }
        } catch (e: IOException) {
            null
        }
        // Without a signed URL, or when the file no longer exists, nothing is sent and the send
        // counts as finished.
        if (signed == null || !photo.exists()) {
            showStatus(startId, title, getString(R.string.notification_image_not_uploaded), false)
            finish()
            return
        }
        S3Uploader(photo, signed.uploadSignedUrl, signed.key, FileUtils.getFileType(photo), dataManager).run {
            setListener(object : UploadListener {
                override fun onProgress(progress: Long?) {
                }

                override fun onSuccess(attachment: Attachment) {
                    notification.addProperty("imageUrl", attachment.url)
                    send(startId, title, bundle, notification)
                }

                override fun onFailure(exception: Exception) {
                    showStatus(startId, title, getString(R.string.notification_image_not_uploaded), false)
                    finish()
                }
            })
            start()
        }
    }

    private fun send(startId: Int, title: String, bundle: Bundle, notification: JsonObject) {
        val id = bundle.getInt("PARAM_ID", -1)
        // An edit needs both the edit tag and a PARAM_ID. With the tag but no id (the default -1),
        // a new notification is created instead.
        val call = if (bundle.getString("PARAM_API_TAG") == "API_CREATE_EDIT_NEW_NOTIFICATION" && id != -1) {
            dataManager.editNotification(dataManager.accessToken, id, notification)
        } else {
            dataManager.createNotification(dataManager.accessToken, notification)
        }
        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showStatus(startId, title, getString(R.string.notification_sent), false)
                    finish()
                }, {
                    // Only a RetrofitException gives a reason; any other error leaves it empty, so
                    // the text ends with the failure message and a space.
                    val reason = (it as? RetrofitException)?.errorMessage.orEmpty()
                    showStatus(startId, title, getString(R.string.notification_not_sent) + " " + reason, false)
                    finish()
                }))
    }

    /** Stops the service once every started send has finished. */
    private fun finish() {
        // Example: starts 1 and 2 make pending 2. The first finish leaves 1 and the service keeps
        // running; the second reaches 0 and calls stopSelf(2).
        if (pending.decrementAndGet() == 0) stopSelf(latestStartId)
    }

    private fun showStatus(startId: Int, title: String, text: String, ongoing: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                    NotificationChannel(CHANNEL, getString(R.string.notification_channel_sending), NotificationManager.IMPORTANCE_LOW))
        }
        val status = NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification_read)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setProgress(0, 0, ongoing)
                .build()
        // Ids are 7000 plus the start id (7003 for start 3), so the result replaces that start's
        // own sending notification and no other.
        NotificationManagerCompat.from(this).notify(STATUS_ID + startId, status)
    }

    override fun onDestroy() {
        // Disposes pending create or edit calls, so their callbacks, and the finish inside them,
        // no longer run.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "notification_sending"
        private const val STATUS_ID = 7000
    }
}
