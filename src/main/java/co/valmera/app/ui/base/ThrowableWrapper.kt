/*
 * An Error whose cause is the optional exception, which may be null.
 */
package co.valmera.app.ui.base

class ThrowableWrapper(
        exception: Exception? = null
) : Error(exception)
