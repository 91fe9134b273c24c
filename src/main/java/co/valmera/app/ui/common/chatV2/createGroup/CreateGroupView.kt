/*
 * Callbacks the presenter drives: each loaded page with its clear flag, notice of participant or
 * name changes, and the id of a newly created conversation.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.MvpView

interface CreateGroupView : MvpView {
    fun showParticipants(response : ParticipantsResponseModel,clearList : Boolean ,updatedList : ArrayList<ChatUser>)
    fun onParticipantsChanged()
    fun onGroupNameChanged(groupName: String)
    fun onConversationCreated(conversationId : Int)
}
