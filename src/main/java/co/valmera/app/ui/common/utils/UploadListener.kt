package co.valmera.app.ui.common.utils

import co.valmera.app.data.model.notices.history.Attachment

interface UploadListener : Callbacks.UploadListener {

    /** The uploaded file (FileUploadTask). */
    fun onSuccess(response: Attachment) {}

    fun onError(e: Exception) {}
}
