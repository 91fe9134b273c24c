/*
 * Turns one file's uploader callbacks into events on the owning dialog's bus: progress becomes a
 * ProgressEvent, and success or failure an AttachmentReadyEvent whose attachment carries the local
 * path and upload state 1 or 2.
 */
package co.valmera.app.ui.common.attachment

import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.common.utils.listeners.UploadListener
import co.valmera.app.utils.FileUtils
import java.io.File

class UploadCallback(private val localPath: String, private val dialog: CustomUploadDialog, private val file:File) : UploadListener {
    override fun onProgress(progress: Long?) {
        // A null progress value is ignored.
        progress?.let { reportProgress(it) }
    }

    override fun onSuccess(attachment: Attachment) {
        attachment.setIsUploaded(1)
        attachment.setLocalPath(localPath)
        attachment.setFailureReason("")
        dialog.eventBus.post(AttachmentReadyEvent(attachment))
    }

    fun reportProgress(progress: Long) {
        dialog.eventBus.post(ProgressEvent(progress))
    }

    /**
     * Builds a placeholder attachment from the local file, since a failure supplies none, so the
     * dialog still counts this file.
     */
    override fun onFailure(exception: Exception) {
        val custom = Attachment(FileUtils.getFileType(file), "", "", file.name)
        custom.setIsUploaded(2)
        custom.setLocalPath(localPath)
        custom.setFailureReason("Unable to upload")
        dialog.eventBus.post(AttachmentReadyEvent(custom))
    }
}
