/*
 * Implements e by forwarding to a FileDownloadListener. f passes on errorMessage, ll reports the
 * absolute path of the file given at construction, and a ignores its arguments.
 */
package co.valmera.app.utils

import co.valmera.app.ui.common.utils.download.FileDownloadListener
import com.thin.downloadmanager.e
import java.io.File

class FileDownloadCallback(
    private val fileDownloadListener: FileDownloadListener,
    private val file: File
) : e {
    override fun a(downloadId: Int, s: Long, size: Long, i: Int) = Unit

    override fun f(downloadID: Int, downloadError: Int, errorMessage: String) {
        fileDownloadListener.onDownloadFailed(errorMessage)
    }

    override fun ll(downloadID: Int) {
        fileDownloadListener.onDownloadComplete(file.absolutePath)
    }

}
