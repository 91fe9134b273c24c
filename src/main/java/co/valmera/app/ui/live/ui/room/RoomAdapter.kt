/*
 * Binds Participant rows to a RecyclerView, each showing a name and a state line built from the
 * host flag and LiveSessionManager's current hand, mute and reaction marks. Those marks are read
 * only at bind time, so a change shows only after rows are bound again, for example through
 * updateParticipants.
 */
package co.valmera.app.ui.live.ui.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.live.LiveSessionManager
import co.valmera.app.ui.live.model.Participant
import co.valmera.edut.R

/** The live room's rows: each participant's name and what LiveSessionManager knows of them. */
class RoomAdapter(private var participants: ArrayList<Participant>) : RecyclerView.Adapter<RoomAdapter.ParticipantHolder>() {

    interface Listener {
        fun onParticipantClick(participant: Participant)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun updateParticipants(participants: ArrayList<Participant>) {
        // The list passed in is kept, not copied, and every row is redrawn.
        this.participants = participants
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ParticipantHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_room_participant, parent, false))

    override fun getItemCount() = participants.size

    override fun onBindViewHolder(holder: ParticipantHolder, position: Int) = holder.bind(participants[position])

    inner class ParticipantHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_participant_name)
        private val state: TextView = view.findViewById(R.id.tv_participant_state)

        fun bind(participant: Participant) {
            val context = itemView.context
            val session = LiveSessionManager.getInstance()
            name.text = participant.name
            // Only the parts that apply are joined with " · ". For example, a muted host whose
            // reaction is r reads as the host string, the muted string and r. An empty reaction
            // string still counts as a part.
            state.text = listOfNotNull(
                    if (participant.isHost()) context.getString(R.string.live_host) else null,
                    if (session.isHandRaised(participant.id)) context.getString(R.string.live_hand_raised) else null,
                    if (session.isMuted(participant.id)) context.getString(R.string.live_muted) else null,
                    session.getReaction(participant.id)).joinToString(" · ")
            // The listener is read at tap time, so one set after binding still gets taps; with
            // none set, taps do nothing.
            itemView.setOnClickListener { listener?.onParticipantClick(participant) }
        }
    }
}
