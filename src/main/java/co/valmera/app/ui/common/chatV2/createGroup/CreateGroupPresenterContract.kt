/*
 * Declares what a create-group screen may ask of its presenter. CreateGroupPresenter implements
 * it, treating the first loadParticipants argument as clearList, so true restarts paging at offset
 * 0.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface CreateGroupPresenterContract<V : MvpView> : MvpPresenter2<V> {
    fun loadParticipants(isFirstPage: Boolean, conversationId: Int, keyword : String)
    fun hasMoreParticipants(): Boolean
    fun isLoading(): Boolean
    fun setLoading(isLoading: Boolean)
    fun removeParticipant(conversationId: Int, participantId: Int)
    fun updateGroupName(conversationId: Int, name: String)
    fun switchReplyStatus(conversationId: Int, participantId: Int, replyStatus: Int)
    fun createConversation(conversationType : Int,conversationName : String,participantList : ArrayList<Int>)
}
