/*
 * Carries a participant id and whether its mic is now muted.
 */
package co.valmera.app.ui.live.events

class MuteEvent(val participantId: String, val muted: Boolean) : LiveEvent()
