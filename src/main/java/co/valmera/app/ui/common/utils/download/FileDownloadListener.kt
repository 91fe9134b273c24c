/*
 * A download's two outcomes: the saved file's path, or a failure message.
 */
package co.valmera.app.ui.common.utils.download

interface FileDownloadListener {
    fun onDownloadComplete(path: String)
    fun onDownloadFailed(message: String)
}
