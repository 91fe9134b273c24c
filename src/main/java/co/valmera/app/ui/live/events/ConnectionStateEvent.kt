/*
 * Carries a connection state string, emitted on each state transition.
 */
package co.valmera.app.ui.live.events

class ConnectionStateEvent(private val state: String) : LiveEvent() {
    fun getState() = state
}
