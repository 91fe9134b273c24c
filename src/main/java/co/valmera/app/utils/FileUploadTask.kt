/*
 * Every listener call goes through a report function that execute chooses, so a single upload body
 * serves both the blocking path and the background-thread path. The signed-URL fetch through
 * DataManager runs only when the task was built without a URL. The PUT streams the file through
 * UploadRequestBody, which feeds progress back through report.
 */
package co.valmera.app.utils

import android.os.Handler
import android.os.Looper
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.utils.UploadListener
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Uploads one file to the storage bucket: asks for a signed URL (with the user's token) unless it
 * is given one, then PUTs the file to it; the uploaded file's URL is the signed URL without its
 * query. execute() on the main thread uploads on a background thread and reports on the main
 * thread; off the main thread it uploads and reports on the caller's thread, before it returns.
 */
class FileUploadTask private constructor(private val file: File, private val dataManager: DataManager, private val token: String?,
                                         private var signedUrl: String?, private var key: String?) {

    /**
     * Takes the DataManager from the application's component and leaves signedUrl and key null, so
     * upload first asks the server for them.
     */
    constructor(file: File, token: String?) :
            this(file, (ValmeraApplication.context as ValmeraApplication).appComponent.dataManager(), token, null, null)

    /**
     * Takes a signed URL and key the caller already has. When signedUrl is non-null, upload skips
     * the fetch.
     */
    constructor(file: File, signedUrl: String?, key: String?, fileType: String, dataManager: DataManager) :
            this(file, dataManager, dataManager.accessToken, signedUrl, key)

    private var listener: UploadListener? = null

    fun setUploadListener(listener: UploadListener) {
        this.listener = listener
    }

    fun execute() {
        // Off the main thread, report runs each callback directly, so execute blocks until the
        // upload ends. On the main thread, the network work moves to a new thread and callbacks
        // are posted back through a main-looper Handler.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            upload { it() }
        } else {
            val handler = Handler(Looper.getMainLooper())
            Thread { upload { handler.post(it) } }.start()
        }
    }

    /**
     * Each listener event pair, such as onProgress with onProgressUpdate, is fired inside one
     * report call, so both methods of a pair run on the same thread, one after the other.
     */
    private fun upload(report: (() -> Unit) -> Unit) {
        val fileType = FileUtils.getFileType(file)
        try {
            if (signedUrl == null) {
                // Asks for one URL (count 1) for this file's type. A null body or an empty list
                // throws IOException, which the catch turns into onError and onUploadFailure.
                val signed = dataManager.getSignedUploadUrls(token, DateUtils.buildPayload(fileType, 1, false)).execute().body()
                        ?.data?.firstOrNull() ?: throw IOException("No upload URL")
                // Stored in the fields, so a later execute on the same task reuses this URL and
                // key instead of fetching again.
                signedUrl = signed.uploadSignedUrl
                key = signed.key
            }
            val body = UploadRequestBody(file, fileType, object : UploadListener {
                override fun onProgress(progress: Long) {
                    report { listener?.onProgress(progress); listener?.onProgressUpdate(progress) }
                }
            })
            client.newCall(Request.Builder().url(signedUrl!!).put(body).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            }
            val attachment = Attachment(fileType, signedUrl!!.substringBefore('?'), key ?: "", file.name)
            report { listener?.onSuccess(attachment); listener?.onUploadSuccess(attachment) }
        } catch (e: Exception) {
            // Any Exception, including a non-2xx status turned into IOException, reaches the
            // listener as a failure through the same report path.
            report { listener?.onError(e); listener?.onUploadFailure(e) }
        }
    }

    companion object {
        /**
         * One OkHttpClient is shared by every task, so connection pools and threads are reused.
         */
        private val client = OkHttpClient()
    }
}
