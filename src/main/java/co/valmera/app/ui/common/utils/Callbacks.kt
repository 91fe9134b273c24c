/*
 * Groups the listener through which an upload reports its progress.
 */
package co.valmera.app.ui.common.utils

object Callbacks {

    interface UploadListener {
        /** Percent of the upload done. */
        fun onProgress(progress: Long)
    }
}
