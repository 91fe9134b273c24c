/*
 * Gives every callback an empty body, including onProgress inherited from
 * Callbacks.UploadListener, so an implementer overrides only the names it uses.
 */
package co.valmera.app.ui.common.utils

import co.valmera.app.data.model.notices.history.Attachment

/** The outcome of a FileUploadTask, under the names its callers override. */
interface UploadListener : Callbacks.UploadListener {
    override fun onProgress(progress: Long) {}

    fun onProgressUpdate(percent: Long) {}

    fun onSuccess(body: Attachment) {}

    fun onUploadSuccess(attachment: Attachment) {}

    fun onError(e: Exception) {}

    fun onUploadFailure(exception: Exception) {}
}
