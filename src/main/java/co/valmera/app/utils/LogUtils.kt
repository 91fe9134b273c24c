/*
 * Thin wrappers over Timber. init plants a Logcat tree, and the other methods log at error or
 * debug level through whatever trees are planted.
 */
package co.valmera.app.utils

import timber.log.Timber

object LogUtils {

    /**
     * Sends the app's logs to Logcat; once per process.
     */
    @JvmStatic
    fun init() {
        // The treeCount check stops repeated init calls from planting extra trees that would print
        // each line twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    @JvmStatic
    fun e(message: String) {
        Timber.e(message)
    }

    @JvmStatic
    fun logError(message: String, e: Throwable?) {
        Timber.e(e, message)
    }

    @JvmStatic
    fun log(message: String) {
        Timber.d(message)
    }

    @JvmStatic
    fun debug(message: String) = log(message)
}
