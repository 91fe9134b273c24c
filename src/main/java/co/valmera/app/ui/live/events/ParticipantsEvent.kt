/*
 * Carries a snapshot list of participant ids, with the own user left out.
 */
package co.valmera.app.ui.live.events

class ParticipantsEvent(private val participantIds: List<String>) : LiveEvent() {
    fun getParticipantIds() = participantIds
}
