/*
 * Sends a broadcast chat message to a chosen audience and also supplies string helpers for
 * attachment names and previews. sendBroadcast builds a JSON request body with getBroadcastJson
 * and calls createConversation with the stored access token on the io scheduler. The result is
 * delivered on the ui scheduler to onBroadcastSendSuccess or onBroadcastSendError. Both handlers
 * return early when no view is attached. The subscription goes into the CompositeDisposable shared
 * through BasePresenter, and the error path packs the send arguments into a Bundle for
 * handleError.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chat.CreateConversationResponse
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BroadcastPresenter<V: CreateBroadcastView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CreateBroadcastPresenter<V> {

    /**
     * The request body is built synchronously on the calling thread before subscribing, and only
     * the network call runs on io. The userIds argument ends up under the "userTypes" key of the
     * body.
     */
    override fun sendBroadcast(
        courseIds: ArrayList<Int>,
        batchIds: ArrayList<Int>,
        userIds: ArrayList<Int>,
        appDownloadsIds: ArrayList<Int>,
        selectedList: ArrayList<ChatUser>,
        unselectedList: ArrayList<ChatUser>,
        isAllSelected: Boolean,
        message: Message,
        attachmentType: String
    ) {
        // Keeping the returned Disposable in the shared CompositeDisposable ties this request to
        // the presenter's other subscriptions.
        getCompositeDisposable().add(
            getDataManager().createConversation(getDataManager().getAccessToken(), getBroadcastJson(courseIds,
                batchIds,
                userIds,
                appDownloadsIds,
                selectedList,
                unselectedList,
                isAllSelected,
                message,
                attachmentType))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    onBroadcastSendSuccess(it)
                }, {
                    // Only the selection lists, the all-selected flag and the message reach the
                    // error handler. The course, batch, user and download id lists are not
                    // forwarded.
                    onBroadcastSendError(selectedList,
                        unselectedList,
                        isAllSelected,
                        message,
                        it)
                }))
    }

    /**
     * Always returns null in this presenter.
     */
    override fun getBatchCode(): String? {
        return null
    }

    /**
     * Reads the count from DataManager on every call, and nothing is cached here.
     */
    override fun getParticipantCount(): Int = getDataManager().fetchParticipantCount()

    private fun onBroadcastSendSuccess(response: CreateConversationResponse) {
        // The response arrives on the ui scheduler after an asynchronous call, so the view may be
        // gone by then. In that case the result is dropped and the response body is never read.
        if(!isViewAttached())
            return
        getMvpView().hideProgress()
        getMvpView().showSuccessMessage()
        getMvpView().onRequestSuccess()
    }

    private fun onBroadcastSendError(
        selectedParticipants: ArrayList<ChatUser>,
        unselectedParticipants: ArrayList<ChatUser>,
        isAllSelected: Boolean,
        messageDetails: Message,
        it: Throwable) {
        if(!isViewAttached())
            return

        getMvpView().hideProgress()
        // The four keys are the names under which handleError receives the failed send's
        // arguments.
        val bundle = Bundle()
        bundle.apply {
            putParcelableArrayList("param_selected", selectedParticipants)
            putParcelableArrayList("param_unselected", unselectedParticipants)
            putBoolean("param_all_selected", isAllSelected)
            putParcelable("param_message", messageDetails)
        }
        // The as? cast turns any Throwable that is not a RetrofitException into null, so
        // handleError must accept a null exception. "Send_Broadcast_API" tags which call failed.
        handleError(it as? RetrofitException,
            bundle,
            "Send_Broadcast_API")
    }

    private fun getBroadcastJson(
        course: ArrayList<Int>,
        batch: ArrayList<Int>,
        userType: ArrayList<Int>,
        appDownloads: ArrayList<Int>,
        selectedParticipants: ArrayList<ChatUser>,
        unselectedParticipants: ArrayList<ChatUser>,
        isAllSelected: Boolean,
        messageDetails: Message,
        attachmentType: String
    ): JsonObject {


        // Every id list becomes a JSON array even when empty, so all six array keys are always
        // sent. For example, selected users with ids 5 and 9 and no unselected users give
        // participantList [5,9] and unSelectedIds [].
        val broadcastCreateJson = JsonObject().apply {
            val participantListArray = JsonArray()
            selectedParticipants.forEach {
                participantListArray.add(it.userId)
            }

            val unselectedIdsArray = JsonArray()
            unselectedParticipants.forEach {
                unselectedIdsArray.add(it.userId)
            }

            val batchesArray = JsonArray()
            batch.forEach {
                batchesArray.add(it)
            }

            val coursesArray = JsonArray()
            course.forEach {
                coursesArray.add(it)
            }

            val userTypesArray = JsonArray()
            userType.forEach {
                userTypesArray.add(it)
            }

            val appDownloadsArray = JsonArray()
            appDownloads.forEach {
                appDownloadsArray.add(it)
            }

            val message = JsonObject().apply {
                addProperty("type", messageDetails.messageType)
                // attachmentType is only sent together with a non-empty attachmentUrl, and a type
                // without a URL is dropped.
                if (!TextUtils.isEmpty(messageDetails.attachmentUrl)) {
                    addProperty(
                        "attachmentUrl",
                        messageDetails.attachmentUrl
                    )
                    if (!TextUtils.isEmpty(attachmentType)) {
                        addProperty(
                            "attachmentType",
                            attachmentType
                        )
                    }
                }
                // Empty or null text is left out, so a message that is only an attachment carries
                // no "message" key.
                if (!TextUtils.isEmpty(messageDetails.message)) {
                    addProperty("message", messageDetails.message)
                }
            }

            addProperty("conversationType", AppConstants.ConversationType.BROADCAST.value)
            add("participantList", participantListArray)
            add("unSelectedIds", unselectedIdsArray)
            add("batchIds", batchesArray)
            add("courseIds", coursesArray)
            add("userTypes", userTypesArray)
            add("appDownloads", appDownloadsArray)
            // Sent as the number 1 or 0 rather than a JSON boolean.
            addProperty("isAllSelected", if(isAllSelected) 1 else 0)
            add("messageDetails",message)

        }

        Log.d("CHECK ON", "getBroadcastJson: $broadcastCreateJson")

        return broadcastCreateJson
    }

    override fun getFileName(attachment: String): String {
        // Keeps everything after the last slash, so "a/b/c.pdf" gives "c.pdf". With no slash,
        // lastIndexOf is -1, the start index becomes 0 and the whole string comes back.
        return attachment.substring(attachment.lastIndexOf("/") + 1)
    }

    override fun getFileExtension(attachment: String): String {
        // Keeps the dot: "c.pdf" gives ".pdf". With no dot, an empty string is returned.
        val dotIndex = attachment.lastIndexOf(".")
        return if (dotIndex < 0) "" else attachment.substring(dotIndex)
    }

    /**
     * If "upload/" does not occur, indexOf returns -1 and the insert position passed on becomes 6.
     */
    override fun getBlurredImageUrl(fileUrl: String): String {
        // inserts the blur transformation right after "upload/" (7 characters)
        return FileUtils.insert(
            fileUrl,
            "w_300,h_300,e_blur:500/",
            fileUrl.indexOf("upload/") + 7
        )
    }
}
