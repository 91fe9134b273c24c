/*
 * Declares what a broadcast-creation screen may ask of its presenter. That covers the participant
 * count, sending a broadcast with its audience filters and message, and string helpers for
 * attachment file names, extensions and blurred preview URLs.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.ui.base.MvpPresenter
import co.valmera.app.ui.base.MvpView

interface CreateBroadcastPresenter<V: MvpView>: MvpPresenter<V> {

    fun getParticipantCount():Int

    fun sendBroadcast(
        courseIds: ArrayList<Int>,
        batchIds: ArrayList<Int>,
        userIds: ArrayList<Int>,
        appDownloadsIds: ArrayList<Int>,
        selectedList: ArrayList<ChatUser>,
        unselectedList: ArrayList<ChatUser>,
        isAllSelected: Boolean,
        message: Message,
        attachmentType: String
    )

    fun getBatchCode(): String?

    fun getFileName(attachment: String): String

    fun getFileExtension(attachment: String): String

    fun getBlurredImageUrl(fileUrl: String): String
}
