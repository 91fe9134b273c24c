/*
 * Sets out the presenter contract for picking chat recipients: loading users and filters page by
 * page, and changing a conversation's participants.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.ui.base.MvpPresenter2

interface SelectRecipientPresenter<V : SelectRecipientView> : MvpPresenter2<V> {
    fun updateParticipants(conversationId: Int, selectedUsers: HashMap<Int, ChatUser>?, action: Int)
    fun loadFilters(reset: Boolean, type: String?, query: String?)
    /**
     * Only chatId and reset are required; each filter set defaults to empty, which sends no filter
     * for it.
     */
    fun fetchUsers(
        chatId: Int,
        reset: Boolean,
        query: String? = null,
        batchId: HashSet<Int> = hashSetOf(),
        courseId: HashSet<Int> = hashSetOf(),
        appDownloadsId: HashSet<Int> = hashSetOf(),
        userType: HashSet<Int> = hashSetOf(),
        fromBroadCast: Boolean = false
    )

    fun isLoading(): Boolean
    fun hasMoreData(): Boolean
}
