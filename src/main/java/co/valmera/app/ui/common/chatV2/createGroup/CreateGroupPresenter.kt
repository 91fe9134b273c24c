/*
 * Runs the group-chat participant screen's server calls: paging the participant list, removing a
 * participant, turning a participant's replies on or off, renaming a group and creating a
 * conversation. Each call goes through DataManager on the IO scheduler, is observed on the UI
 * thread and is added to the shared CompositeDisposable. On failure each call passes handleError a
 * tag and a Bundle of its arguments, and retryRequest maps that tag back to the same method with
 * the same arguments. loadParticipants and resetPagination share offset, hasMore and
 * requestGeneration, so a clearing reload drops late responses from earlier page requests.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CreateGroupPresenter<V : CreateGroupView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    CreateGroupPresenterContract<V> {

    /**
     * The API_ constants tag which request failed. The PARAM_ constants are the Bundle keys that
     * the error paths write and retryRequest reads back for that tag.
     */
    companion object {
        const val API_GET_PARTICIPANTS_LIST = "API_GET_PARTICIPANTS_LIST"
        const val API_CREATE_GROUP = "API_CREATE_GROUP"
        const val API_REMOVE_PARTICIPANT = "API_REMOVE_PARTICIPANT"
        const val API_SWITCH_REPLY_STATUS = "API_SWITCH_REPLY_STATUS"
        const val API_UPDATE_GROUP_NAME = "API_UPDATE_GROUP_NAME"


        // Bundle keys
        const val PARAM_QUERY = "PARAM_QUERY"
        const val PARAM_TO_CLEAR = "PARAM_TO_CLEAR"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_PARTICIPANT_ID = "PARAM_PARTICIPANT_ID"
        const val PARAM_CONVERSATION_TYPE = "PARAM_CONVERSATION_TYPE"
        const val PARAM_CONVERSATION_NAME = "PARAM_CONVERSATION_NAME"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_CONVERSATION_LIST = "PARAM_CONVERSATION_LIST"
        const val PARAM_REPLY_STATUS = "PARAM_REPLY_STATUS"
    }

    /**
     * Cleared when a page returns fewer than limit items. resetPagination sets it again. The view
     * reads it through hasMoreParticipants.
     */
    private var hasMore = true
    /**
     * Read and written only through isLoading and setLoading. loadParticipants sets it to true
     * when a page request starts.
     */
    private var loading = false

    // Pagination config
    private var limit = 20
    /**
     * Offset of the next page to fetch. It moves forward by limit, which is 20 items, after each
     * full page and goes back to 0 in resetPagination.
     */
    private var offset = 0
    /**
     * Raised by every clearing reload. Each participant request keeps the value it started with,
     * and its callbacks run only while the two still match.
     */
    private var requestGeneration = 0


    /* Participants */

    override fun loadParticipants(clearList: Boolean, conversationId: Int, query: String) {
        // Loads one page at the current offset and limit. When clearList is true, it first
        // restarts from offset 0.
        view.showLoading()
        setLoading(true)
        // The reset has to come before the generation is captured, so this request gets the new
        // generation and any older in-flight requests do not.
        if (clearList) resetPagination()
        val generation = requestGeneration

        // The page request uses the offset as it was when the call was made, which is 0 right
        // after a reset.
        compositeDisposable.add(
            dataManager.getParticipantsList(dataManager.getAccessToken(), conversationId,query,limit,offset)
                .subscribeOn(schedulerProvider.ioThread())
                .observeOn(schedulerProvider.uiThread())
                .subscribe({ response ->
                    if (generation != requestGeneration) return@subscribe
                    // Example: a page at offset 20 is in flight when a search resets the
                    // generation from 0 to 1. The old response sees 0 != 1 and is dropped, so it
                    // neither appends stale rows nor moves the offset.
                    if (!isViewAttached) return@subscribe
                    // If the response has no participant list, hasMore and offset are left as they
                    // were.
                    response.participantsResponse?.participantList?.let { participantList ->
                        if (participantList.size < limit) setHasMore(false)
                        else {
                            // A full page means there may be more. With limit 20, offset goes 0 ->
                            // 20 after 20 items. A following page of 7 items clears hasMore and
                            // leaves offset at 20.
                            setHasMore(true)
                            offset += limit
                        }
                    }

                    view.hideLoading()
                    // The view gets a fresh ArrayList copy, or an empty list when the response has
                    // no participants.
                    view.showParticipants(response, clearList, ArrayList(response.participantsResponse?.participantList?.toList()?: emptyList()))
                }, {throwable ->
                    if (generation != requestGeneration) return@subscribe
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // This bundle carries exactly the keys that the API_GET_PARTICIPANTS_LIST
                    // branch of retryRequest reads.
                    val bundle = Bundle().apply {
                        putInt(PARAM_CONVERSATION_ID, conversationId)
                        putString(PARAM_QUERY, query)
                        putBoolean(PARAM_TO_CLEAR, clearList)
                    }
                    // The safe cast passes null for any throwable that is not a RetrofitException.
                    handleError(throwable as? RetrofitException,bundle, API_GET_PARTICIPANTS_LIST)

                })
        )
    }

    /**
     * Removes one participant from a conversation.
     */
    override fun removeParticipant(conversationId: Int, participantId: Int) {
        // For (5, 12) the body is {"conversationId":5,"participantIdList":[12],"action":0}. The
        // name is empty, so action is the field that gets written.
        val body = buildParticipantUpdateBody(conversationId, participantId, "", -1,0)
        compositeDisposable.add(
            dataManager.removeParticipant(dataManager.getAccessToken(), body)
                .subscribeOn(schedulerProvider.ioThread())
                .observeOn(schedulerProvider.uiThread())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    // After the toast, the view is told the participant set changed, then loading
                    // is hidden.
                    view.showToast("Participant removed")
                    view.onParticipantsChanged()
                    view.hideLoading()
                }, { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // These are the keys the API_REMOVE_PARTICIPANT branch of retryRequest reads.
                    val bundle = Bundle().apply {
                        putInt(PARAM_CONVERSATION_ID, conversationId)
                        putInt(PARAM_PARTICIPANT_ID, participantId)
                    }
                    handleError(throwable as? RetrofitException, bundle, API_REMOVE_PARTICIPANT)
                })
        )
    }

    /**
     * Renames the group and reports the new name to the view on success.
     */
    override fun updateGroupName(conversationId: Int, groupName: String) {
        // The participant id is -1, so no participant list is sent. For (5, "Team") the body is
        // {"conversationId":5,"conversationName":"Team"}.
        val body = buildParticipantUpdateBody(conversationId, -1, groupName, -1,-1)
        compositeDisposable.add(
            dataManager.updateGroupName(dataManager.getAccessToken(), body)
                .subscribeOn(schedulerProvider.ioThread())
                .observeOn(schedulerProvider.uiThread())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    view.onGroupNameChanged(groupName)
                    view.hideLoading()
                }, { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // This bundle keeps the requested name so a retry sends the same rename.
                    val bundle = Bundle().apply {
                        putInt(PARAM_CONVERSATION_ID, conversationId)
                        putString(PARAM_GROUP_NAME, groupName)
                    }
                    handleError(throwable as? RetrofitException, bundle, API_UPDATE_GROUP_NAME)
                })
        )
    }

    /**
     * Sets whether one participant may reply.
     */
    override fun switchReplyStatus(conversationId: Int, participantId: Int, replyStatus: Int) {
        // This uses the single participantId form. For (5, 12, 0) the body is
        // {"conversationId":5,"participantId":12,"canReply":0}.
        val body = buildParticipantActionBody(conversationId, participantId, "", replyStatus,-1)
        compositeDisposable.add(
            dataManager.setParticipantReplyStatus(dataManager.getAccessToken(), body)
                .subscribeOn(schedulerProvider.ioThread())
                .observeOn(schedulerProvider.uiThread())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    // A status of 0 means replies are off. Any other value is reported as on.
                    if (replyStatus==0) {
                        view.showToast("Replies are turned off!")

                    } else{
                        view.showToast("Replies are turned on!")
                    }
                    view.onParticipantsChanged()
                    view.hideLoading()
                }, { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // All three arguments are stored, because the retry branch reads each of them
                    // back.
                    val bundle = Bundle().apply {
                        putInt(PARAM_CONVERSATION_ID, conversationId)
                        putInt(PARAM_PARTICIPANT_ID, participantId)
                        putInt(PARAM_REPLY_STATUS, replyStatus)
                    }
                    handleError(throwable as? RetrofitException, bundle, API_SWITCH_REPLY_STATUS)
                })
        )
    }

    /**
     * Creates a conversation with the given participant ids and passes the new conversation id to
     * the view.
     */
    override fun createConversation(conversationType: Int, conversationName: String, participantList: ArrayList<Int>) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.createConversation(dataManager.getAccessToken(),buildCreateConversationBody(conversationType, conversationName, participantList))
                .subscribeOn(schedulerProvider.ioThread())
                .observeOn(schedulerProvider.uiThread())
                .subscribe({ response ->
                    view.hideLoading()
                    // The id comes from response.conversationDetail of the server reply.
                    view.onConversationCreated(response.conversationDetail.conversationId)
                }, { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    val bundle = Bundle().apply {
                        putInt(PARAM_CONVERSATION_TYPE, conversationType)
                        putString(PARAM_CONVERSATION_NAME, conversationName)
                        // The ids are stored as an integer ArrayList, which is the only form the
                        // retry branch can read back.
                        putIntegerArrayList(PARAM_CONVERSATION_LIST, participantList)
                    }
                    handleError(throwable as? RetrofitException, bundle, API_CREATE_GROUP)
                })
        )
    }

    /**
     * Builds the create request: conversationType, conversationName, an optional
     * conversationSource, and participantList as a JSON array of ids.
     */
    private fun buildCreateConversationBody(conversationType: Int, conversationName: String, participantList: ArrayList<Int>): JsonObject {
        val body = JsonObject()
        body.addProperty("conversationType", conversationType)

        body.addProperty("conversationName", conversationName)
        // conversationSource 8 is added only when isSchoolOrg() returns true. Otherwise the field
        // is left out.
        if (isSchoolOrg()) body.addProperty("conversationSource", 8)
        // The type token gives Gson the element type, so the list is serialized as an array of
        // numbers.
        body.add("participantList", Gson().toJsonTree(participantList, ParticipantListTypeToken().type).asJsonArray)
        return body
    }

    /**
     * Builds a body where -1 or an empty name means leave that field out. At most one of
     * conversationName, action and canReply is written, chosen in that order.
     */
    private fun buildParticipantUpdateBody(
        conversationId: Int, participantId: Int, name: String, canReply : Int, action: Int
    ): JsonObject {
        val body = JsonObject()
        body.addProperty("conversationId", conversationId)
        // The participant id is sent wrapped in a one-element participantIdList array.
        if (participantId != -1) {
            val type = ParticipantIdListTypeToken().type
            body.add("participantIdList", Gson().toJsonTree(arrayListOf(participantId), type).asJsonArray)
        }
        // A non-empty name wins over action, and action wins over canReply. For example, ("",
        // action 0, canReply 1) writes only "action":0.
        if (name.isNotEmpty()) {
            body.addProperty("conversationName", name)
        } else if (action!=-1)
            body.addProperty("action", action)
        else if (canReply!=-1)
            body.addProperty("canReply", canReply)
        return body
    }

    /**
     * Uses the same rules as buildParticipantUpdateBody, but sends the participant as a plain
     * participantId number instead of an array.
     */
    private fun buildParticipantActionBody(
        conversationId: Int, participantId: Int, name: String, canReply : Int, action: Int
    ): JsonObject {
        val body = JsonObject()
        body.addProperty("conversationId", conversationId)
        if (participantId != -1) {
            body.addProperty("participantId", participantId)
        }
        if (name.isNotEmpty()) {
            body.addProperty("conversationName", name)
        } else if (action!=-1)
            body.addProperty("action", action)
        else if (canReply!=-1)
            body.addProperty("canReply", canReply)
        return body
    }

    /* Retry Handling */

    override fun retryRequest(bundle: Bundle?, tag: String?) {
        // Replays a failed request from the tag and bundle built in its error path. A null bundle
        // or an unknown tag does nothing.
        when (tag) {
            API_UPDATE_GROUP_NAME -> {
                bundle?.let {
                    // A missing name falls back to "N/A". A missing conversation id reads as 0,
                    // the Bundle default.
                    updateGroupName(
                        it.getInt(PARAM_CONVERSATION_ID),
                        it.getString(PARAM_GROUP_NAME, "N/A")
                    )
                }
            }

            API_SWITCH_REPLY_STATUS -> {
                bundle?.let {
                    // A missing reply status reads as -1, which makes buildParticipantActionBody
                    // leave canReply out of the body.
                    switchReplyStatus(
                        it.getInt(PARAM_CONVERSATION_ID),
                        it.getInt(PARAM_PARTICIPANT_ID),
                        it.getInt(PARAM_REPLY_STATUS,-1)
                    )
                }
            }

            API_GET_PARTICIPANTS_LIST -> {
                bundle?.let {
                    // The stored clear flag decides whether the retry restarts paging, so a failed
                    // first page resets again when retried.
                    val toClear = it.getBoolean(PARAM_TO_CLEAR, false)
                    val conversationId = it.getInt(PARAM_CONVERSATION_ID)
                    val query = it.getString(PARAM_QUERY, "")
                    loadParticipants(toClear, conversationId, query)
                }
            }

            API_REMOVE_PARTICIPANT -> {
                bundle?.let {
                    removeParticipant(
                        it.getInt(PARAM_CONVERSATION_ID),
                        it.getInt(PARAM_PARTICIPANT_ID)
                    )
                }
            }

            API_CREATE_GROUP -> {
                bundle?.let {
                    // Unlike the other keys, the participant list has no default. The !! needs the
                    // list saved by createConversation's error path.
                    createConversation(
                        it.getInt(PARAM_CONVERSATION_TYPE),
                        it.getString(PARAM_CONVERSATION_NAME,""),
                        participantList = it.getIntegerArrayList(PARAM_CONVERSATION_LIST)!!
                    )
                }
            }

        }
    }

    // Utils
    override fun hasMoreParticipants(): Boolean = hasMore
    /**
     * Public on the class but not in the contract. Inside this class it is called only from
     * loadParticipants and resetPagination.
     */
    fun setHasMore(value: Boolean) {
        hasMore = value
    }

    override fun isLoading(): Boolean = loading
    override fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    /**
     * Starts paging over and invalidates every participant request still in flight by bumping the
     * generation.
     */
    private fun resetPagination() {
        offset = 0
        setHasMore(true)
        requestGeneration++
    }

}
