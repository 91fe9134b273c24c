/*
 * Adds a single conversation to the base response, which starts as a default Conversation until
 * Gson fills it.
 */
package co.valmera.app.data.model.chat

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.chatV2.Conversation

/**
 * The conversation that was created or found; its conversationId is 0 when there is none.
 */
class CreateConversationResponse : BaseResponseModel() {
    var conversationDetail: Conversation = Conversation()
}
