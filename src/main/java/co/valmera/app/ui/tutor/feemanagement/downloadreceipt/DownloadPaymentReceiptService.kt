/*
 * A started service that downloads the receipt at the given URL into receiptFile's location. Each
 * start runs on its own thread and ends with stopSelf for that start id, whether the download
 * succeeded or failed. A missing or blank URL stops at once without starting a thread.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.File

/**
 * Downloads a purchase receipt (the url under "param_download_url" in the "param_bundle" extra)
 * into the app's Downloads folder, under "receipts", on a background thread; the service stops
 * when the download has ended.
 */
class DownloadPaymentReceiptService : Service() {

    /**
     * One client shared by every download of this service instance.
     */
    private val client = OkHttpClient()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getBundleExtra("param_bundle")?.getString("param_download_url")
        if (url.isNullOrBlank()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // onStartCommand runs on the main thread, so the blocking download runs on a new thread.
        Thread {
            try {
                download(url)
            } catch (e: Exception) {
                Timber.e(e, "receipt download failed")
            } finally {
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer download keeps it running.
                stopSelf(startId)
            }
        }.start()
        return START_NOT_STICKY
    }

    private fun download(url: String) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("receipt download answered " + response.code)
            val file = receiptFile(this, url)
            // Creates the receipts folder when it does not exist yet.
            file.parentFile?.mkdirs()
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            Timber.d("receipt saved to %s", file)
        }
    }

    companion object {
        /** Where the receipt at url is kept: its file name, under the app's receipts folder. */
        @JvmStatic
        fun receiptFile(context: android.content.Context, url: String): File {
            // When external storage is not available, internal storage is used instead.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            // A missing or blank last path segment falls back to receipt.pdf; URLs ending in the
            // same name share one file, and each download overwrites it.
            val name = Uri.parse(url).lastPathSegment?.takeIf { it.isNotBlank() } ?: "receipt.pdf"
            return File(File(dir, "receipts"), name)
        }
    }
}
