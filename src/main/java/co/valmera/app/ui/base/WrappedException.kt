/*
 * An Error that wraps an optional exception and exposes it through getException.
 */
package co.valmera.app.ui.base

class WrappedException(
        private val exception: Exception? = null
) : Error(exception) {

    /**
     * Returns the internally-wrapped exception
     */
    fun getException() = exception

}
