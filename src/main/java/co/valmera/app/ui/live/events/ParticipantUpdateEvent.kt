package co.valmera.app.ui.live.events

/** A participant's name or picture is now known. */
class ParticipantUpdateEvent(val participantId: String) : LiveEvent()
