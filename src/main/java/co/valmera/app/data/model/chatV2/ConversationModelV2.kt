/*
 * Holds the conversations in a list that starts empty, inside the shared base response.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

/**
 * A page of the user's conversations.
 */
class ConversationModelV2 : BaseResponseModel() {
    var conversations: ArrayList<Conversation> = ArrayList()
}
