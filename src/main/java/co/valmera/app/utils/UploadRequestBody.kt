/*
 * Request body that streams a file in 2048-byte chunks and posts upload progress to the main
 * thread while OkHttp writes it. contentType and contentLength describe the file, and writeTo
 * reopens it on every call, so a repeated write starts from the first byte.
 */
package co.valmera.app.utils

import android.os.Handler
import android.os.Looper
import co.valmera.app.ui.common.utils.UploadListener
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class UploadRequestBody(private val file: File, private val contentType: String, private val uploadListener: UploadListener): RequestBody() {

    override fun contentType(): MediaType? = contentType.toMediaTypeOrNull()

    override fun contentLength()  = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val fileInputStream = file.inputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var uploaded = 0L

        fileInputStream.use { input ->
            val handler = Handler(Looper.getMainLooper())
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                // Posted through a main-looper Handler so the listener runs on the main thread
                // rather than the thread writing the body.
                handler.post(PercentProgressTask(uploaded, total,uploadListener))
                uploaded += read
                sink.write(buffer,0,read)
            }

        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 2048
    }
}
