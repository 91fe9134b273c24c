package co.valmera.app.utils

import android.os.Handler
import android.os.Looper
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.ApiService
import co.valmera.app.data.network.NetworkClientsProvider
import co.valmera.app.ui.common.utils.UploadListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Uploads one public file: asks the API for a signed storage URL with the user's token, PUTs the
 * file there on a background thread and reports the uploaded file on the main thread.
 */
class FileUploadTask(private val file: File, private val token: String?) {

    private var listener: UploadListener? = null

    fun setUploadListener(listener: UploadListener) {
        this.listener = listener
    }

    fun execute() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val type = FileUtils.getFileType(file)
                val response = NetworkClientsProvider().getRetrofit().create(ApiService::class.java)
                    .getUploadUrl(token, DateUtils.buildPayload(type, 1, true)).execute()
                val target = response.body()?.data?.firstOrNull() ?: throw IOException("HTTP " + response.code())
                val put = Request.Builder().url(target.uploadSignedUrl).put(file.asRequestBody(type.toMediaTypeOrNull())).build()
                OkHttpClient().newCall(put).execute().use { if (!it.isSuccessful) throw IOException("HTTP " + it.code) }
                val attachment = Attachment(type, target.uploadSignedUrl.substringBefore('?'), target.key, file.name)
                handler.post {
                    listener?.onProgress(100)
                    listener?.onSuccess(attachment)
                }
            } catch (e: Exception) {
                handler.post { listener?.onError(e) }
            }
        }.start()
    }
}
