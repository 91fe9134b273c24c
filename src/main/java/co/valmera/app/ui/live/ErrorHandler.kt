/*
 * RxJava error consumer that passes each throwable given to accept on to onError.
 */
package co.valmera.app.ui.live

import io.reactivex.functions.Consumer

/**
 * Utility class to handle errors
 */

internal class ErrorHandler : Consumer<Throwable> {

    @Throws(Exception::class)
        public override fun accept(throwable: Throwable) {
        this.onError(throwable)
    }

    fun onError(throwable: Throwable) {
    }
}
