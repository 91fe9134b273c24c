package co.valmera.app.ui.live.events

/**
 * What happens in a live session, as LiveSessionManager delivers it: the connection's state, who
 * is in the room, their hands, mics and reactions, messages, and the session's end (ErrorEvent).
 */
open class LiveEvent
