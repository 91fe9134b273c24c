/*
 * Carries a participant id and whether its hand is now raised.
 */
package co.valmera.app.ui.live.events

class HandRaiseEvent(val participantId: String, val raised: Boolean) : LiveEvent()
