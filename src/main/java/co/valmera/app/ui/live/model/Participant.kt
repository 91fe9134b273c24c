/*
 * Holds a room row's id, name and picture, plus a host flag that starts false and changes only
 * through setHost.
 */
package co.valmera.app.ui.live.model

/** One row of the live room: a participant, and whether it is the host. */
class Participant {
    var id: String? = null
    var name: String? = null
    var imageUrl: String? = null
    private var host = false

    fun setHost(host: Boolean) {
        this.host = host
    }

    fun isHost() = host
}
