/*
 * Computes a whole-number upload percentage with Long integer division, e.g. 3 of 8 gives 37, and
 * passes it to an optional listener.
 */
package co.valmera.app.utils

import co.valmera.app.ui.common.utils.Callbacks.UploadListener

class PercentProgressTask(private val current: Long, private val total: Long,
                          private val callback: UploadListener?) : Runnable {

    override fun run() {
        val percent = 100 * current / total
        callback?.onProgress(percent)
    }
}
