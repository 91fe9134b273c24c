/*
 * Carries a participant id and its latest reaction, which is empty when none was given.
 */
package co.valmera.app.ui.live.events

class ReactionEvent(val participantId: String, val reaction: String) : LiveEvent()
