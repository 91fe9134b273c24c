/*
 * Carries the message of an ended event, which may be null.
 */
package co.valmera.app.ui.live.events

class ErrorEvent(private val error: String?) : LiveEvent() {
    fun getError() = error
}
