/*
 * Carries one chat message, the same one the poll added to getMessages.
 */
package co.valmera.app.ui.live.events

import co.valmera.app.data.model.openvidu.SendNewMessage

class MessageEvent(val message: SendNewMessage) : LiveEvent()
