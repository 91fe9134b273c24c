/*
 * Unlike the same-named interface in ui.common.utils, there are no default bodies, so an
 * implementer writes all three; onProgress may receive null.
 */
package co.valmera.app.ui.common.utils.listeners

import co.valmera.app.data.model.notices.history.Attachment

/**
 * Outcome of one file's upload to its signed URL.
 */
interface UploadListener {
    /** Percent of the file sent. */
    fun onProgress(progress: Long?)

    fun onSuccess(attachment: Attachment)

    fun onFailure(exception: Exception)
}
