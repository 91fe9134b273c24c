/*
 * Pairs a nullable conversation with its list of Parcelable chat messages, and that list starts
 * empty.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.chat.Message

/**
 * A conversation with its messages.
 */
class ConversationMessagesResponse : BaseResponseModel() {
    var conversation: Conversation? = null
    var messages: ArrayList<Message> = ArrayList()
}
