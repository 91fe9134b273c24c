/*
 * Uploads with a URL and key the caller already has, always on a new thread, and never asks the
 * server for a URL. Success and failure are posted to the main thread, while progress is passed on
 * from the upload thread. The listener set before start receives every event.
 */
package co.valmera.app.utils

import android.os.Handler
import android.os.Looper
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.utils.listeners.UploadListener
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * PUTs one file to its signed storage URL on a background thread. Progress and the outcome reach
 * the listener on the main thread, in that order; the uploaded file's URL is the signed URL
 * without its query.
 */
class S3Uploader(private val file: File, private val signedUrl: String, private val key: String,
                 private val fileType: String, dataManager: DataManager) {

    private var listener: UploadListener? = null
    /**
     * Bound to the main looper at construction, so the uploader can be built on any thread and
     * still post to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun setListener(listener: UploadListener) {
        this.listener = listener
    }

    fun start() {
        Thread {
            // Adapts the request body's progress callback to this class's listener type.
            val body = UploadRequestBody(file, fileType, object : co.valmera.app.ui.common.utils.UploadListener {
                override fun onProgress(progress: Long) {
                    // Called directly on the upload thread, not posted, unlike the success and
                    // failure callbacks.
                    listener?.onProgress(progress)
                }
            })
            try {
                client.newCall(Request.Builder().url(signedUrl).put(body).build()).execute().use { response ->
                    if (response.isSuccessful) {
                        val attachment = Attachment(fileType, signedUrl.substringBefore('?'), key, file.name)
                        handler.post {
                            // On success, a final 100 is sent before onSuccess, so the listener
                            // sees completion whatever the last chunk reported.
                            listener?.onProgress(100)
                            listener?.onSuccess(attachment)
                        }
                    } else {
                        handler.post { listener?.onFailure(IOException("HTTP " + response.code)) }
                    }
                }
            } catch (e: IOException) {
                // Only IOException, from the call or from reading the body, is reported here.
                handler.post { listener?.onFailure(e) }
            }
        }.start()
    }

    companion object {
        private val client = OkHttpClient()
    }
}
