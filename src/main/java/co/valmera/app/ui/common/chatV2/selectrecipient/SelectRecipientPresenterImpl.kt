/*
 * Loads recipients and filter options a page at a time through DataManager Rx calls, which run on
 * the io scheduler and deliver on the ui scheduler, and sends participant changes for a
 * conversation. The offset, limit and hasMore fields hold the paging state, and a reset request
 * starts again from offset 0. resetOffset also bumps requestGeneration, so a loadFilters response
 * from before the reset is dropped. fetchUsers does not check the generation.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SelectRecipientPresenterImpl<V : SelectRecipientView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), SelectRecipientPresenter<V> {

    /**
     * fetchUsers sets this true; each completion path clears it, and loadFilters clears it without
     * setting it.
     */
    private var loading: Boolean = false
    /**
     * When true, fetchUsers adds user type 3 to the set it was given, changing the caller's set in
     * place.
     */
    private var includeFaculty: Boolean = false
    /**
     * Advances by limit after each full page; a short page leaves it unchanged.
     */
    private var offset = 0
    private var limit = 20
    private var hasMore: Boolean = true
    /**
     * Incremented on every reset; loadFilters callbacks compare against the value they captured.
     */
    private var requestGeneration = 0

    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasMoreData(): Boolean {
        return hasMore
    }

    /**
     * These setters exist only on this class and are not part of the presenter interface.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Limit and offset are sent only when type is non-empty. For type "1" with limit 20, 12
     * batches means no more pages, while 20 batches moves the offset to 20. Any other type, null
     * included, always takes the else branch and advances the offset.
     */
    override fun loadFilters(reset: Boolean, type: String?, query: String?) {
        getView().showLoading()

        if (reset) resetOffset()
        val generation = requestGeneration

        compositeDisposable.add(dataManager.run {
            getChatFilters(getAccessToken(), type, query, if (!TextUtils.isEmpty(type)) limit else null, if (!TextUtils.isEmpty(type)) offset else null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Drops a response issued before a later reset, so old pages are not shown
                    // after new ones.
                    if (generation != requestGeneration) return@subscribe
                    if (!isViewAttached()) return@subscribe
                    if (type.equals("1") && it.data.batchData.batchesList.size < limit) {
                        hasMore = false
                    } else if (type.equals("2") && it.data.courseData.coursesList.size < limit) {
                        hasMore = false
                    } else {
                        hasMore = true
                        offset += limit
                    }
                    getView().showFilters(reset, it)
                    getView().hideLoading()
                    loading = false
                }, {
                    if (generation != requestGeneration) return@subscribe
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    loading = false
                    handleError(it as? RetrofitException, null, "API_GET_USERS")
                })
        })


    }

    /**
     * Only the map's keys are sent. A null or empty map shows a toast and makes no request. The
     * body carries conversationId, action and participantIdList.
     */
    override fun updateParticipants(conversationId: Int, selectedUsers: HashMap<Int, ChatUser>?, action: Int) {
        val selectedList = arrayListOf<Int>()
        selectedUsers?.let { users ->
            for (user in users) {
                selectedList.add(user.key)
            }
        }

        if (selectedList.isNotEmpty()) {
            getView().showLoading()
            // The TypeToken makes Gson emit a JSON array of integers.
            val jsonArray = Gson().toJsonTree(
                selectedList,
                object : TypeToken<ArrayList<Int>>() {}.type
            ).asJsonArray
            compositeDisposable.add(dataManager.run {
                updateConversationParticipants(
                    getAccessToken(), JsonObject().apply {
                        addProperty("conversationId", conversationId)
                        addProperty("action", action)
                        add("participantIdList", jsonArray)
                    }
                )
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        getView().hideLoading()
                        getView().onUpdateSuccess()
                    }, {
                        if (!isViewAttached()) return@subscribe
                        getView().hideLoading()
                        // The request parameters go to handleError with a tag in a Bundle.
                        handleError(
                            it as? RetrofitException, Bundle().apply {
                                putInt("PARAM_CONVERSATION_ID", conversationId)
                                putInt("PARAM_ACTION", action)
                                putIntegerArrayList("PARAM_CONVERSATION_LIST", selectedList)
                            }, "API_CREATE_GROUP"
                        )
                    })
            })
        } else
            getView().showToast("Select atleast one participant")
    }

    /**
     * Each id set is sent as its toString with spaces removed, e.g. {7} becomes "[7]" and two ids
     * become "[4,9]" in set iteration order; empty sets become null. A chatId of -1 is sent as 0.
     */
    override fun fetchUsers(
        chatId: Int,
        reset: Boolean,
        query: String?,
        batchId: HashSet<Int>,
        courseId: HashSet<Int>,
        appDownloadsId: HashSet<Int>,
        userType: HashSet<Int>,
        fromBroadCast: Boolean
    ) {
        getView().showLoading()
        loading = true

        if (reset) resetOffset()

        if (includeFaculty) userType.add(3)

        val batchIdsString = if (batchId.isEmpty()) null else batchId.toString().replace(" ", "")
        val courseIdsString =
            if (courseId.isEmpty()) null else courseId.toString().replace(" ", "")
        val userTypeString =
            if (userType.isEmpty()) null else userType.toString().replace(" ", "")
        val appDownloadIdsString =
            if (appDownloadsId.isEmpty()) null else appDownloadsId.toString().replace(" ", "")
        compositeDisposable.add(dataManager.run {
            getUsers(
                getAccessToken(),
                if (chatId == -1) 0 else chatId,
                if (TextUtils.isEmpty(query)) null else query,
                batchIdsString,
                courseIdsString,
                appDownloadIdsString,
                userTypeString,
                limit,
                offset
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({

                    if (!isViewAttached()) return@subscribe
                    // Fewer users than limit marks the last page; a full page moves the offset
                    // forward by limit.
                    if (it.data.users.size < limit) {
                        hasMore = false
                    } else {
                        hasMore = true
                        offset += limit
                    }
                    // reset decides the append flag, so a reset replaces the list and a later page
                    // adds to it.
                    getView().showUsers(!reset, it.data.users, it.data.totalCount, it.data.recipientAllowed, fromBroadCast)
                    getView().hideLoading()
                    loading = false
                }, {
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    loading = false
                    handleError(it as? RetrofitException, null, "API_GET_USERS")
                })
        })
    }

    /**
     * Bumping the generation invalidates in-flight loadFilters callbacks, not only the paging
     * position.
     */
    private fun resetOffset() {
        offset = 0
        hasMore = true
        requestGeneration++
    }


    companion object

}
