/*
 * Connects a room row's tap to LiveSessionManager. A tap sends lowerHand only for a participant
 * whose hand is raised; rows without an id are ignored.
 */
package co.valmera.app.ui.live.ui.room

import co.valmera.app.ui.live.LiveSessionManager
import co.valmera.app.ui.live.model.Participant

/** A tap on a participant whose hand is raised answers it: the hand is lowered. */
class ParticipantClickListener : RoomAdapter.Listener {
    override fun onParticipantClick(participant: Participant) {
        val id = participant.id ?: return
        if (LiveSessionManager.getInstance().isHandRaised(id)) LiveSessionManager.getInstance().lowerHand(id)
    }
}
