/*
 * Loads pages of students for a batch or for a homework's submissions, and sends bulk homework
 * approvals, reporting each result to the attached SelectStudentView. Both fetch methods share one
 * paging cursor. offset advances by limit after each full page, and hasMore turns false after a
 * short page. A call with clear set restarts from offset zero. resetOffset also bumps
 * requestGeneration, which each request captures, so responses from queries started before the
 * latest reset are dropped. isLoading and hasMorePages expose the flags to callers deciding
 * whether to ask for another page.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SelectStudentPresenterImpl<V : SelectStudentView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), SelectStudentPresenter<V> {

    var loading = false
    private var offset = 0
    /**
     * Page size sent with every fetch, and also the threshold that decides whether another page
     * exists.
     */
    private var limit = 20
    var hasMore = true
    /**
     * Changed only by resetOffset. A response whose captured value differs belongs to an older
     * query and is ignored.
     */
    private var requestGeneration = 0
    override fun fetchStudentsByBatch(batchCode : String, clear: Boolean, search: String?) {
        if (!isViewAttached())
            return
        mvpView?.showLoading()
        loading = true
        if (clear){
            // Resetting before the generation is captured below gives this request the new value,
            // so it survives while earlier in-flight requests are discarded.
            resetOffset()
        }
        val generation = requestGeneration
        // TextUtils.isEmpty covers both null and "", so blank search text is sent as null rather
        // than as an empty string.
        compositeDisposable.add(dataManager.getStudentsByBatch(dataManager.getAccessToken(), batchCode,AppConstants.YesNo.YES.value,
            AppConstants.BatchType.CURRENT.value, limit, offset, if (TextUtils.isEmpty(search)) null else search)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (generation != requestGeneration) return@subscribe
                if (!isViewAttached())
                    return@subscribe
                mvpView.hideLoading()
                loading = false
                val response = it
                // Example with limit 20: a page of 20 moves offset from 0 to 20 and keeps hasMore
                // true. A page of 7 sets hasMore false and leaves offset unchanged. A final page
                // of exactly 20 still reports hasMore, so one more request is needed to reach the
                // end.
                if (response.studentsList.students.size < limit)
                    hasMore = false
                else {
                    hasMore = true
                    offset += limit
                }
                mvpView.showStudents(clear, response.studentsList.students)
            }, {
                if (generation != requestGeneration) return@subscribe
                loading = false
                if (!isViewAttached())
                    return@subscribe
                mvpView.hideLoading()
                mvpView.showMessage("Error loading")
            })
        )
    }

    /**
     * Same paging and generation scheme as fetchStudentsByBatch, but the request also passes the
     * fixed status "submitted".
     */
    override fun fetchStudentsByHomework(homeworkId: Int, clear: Boolean, search: String?) {
        if (clear) {
            resetOffset()
        }
        loading = true
        mvpView.showLoading()
        val generation = requestGeneration
        compositeDisposable.add(dataManager.getHomeworkStudents(dataManager.getAccessToken(),
            homeworkId, limit, offset, if (TextUtils.isEmpty(search)) null else search, "submitted")
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                if (generation != requestGeneration) return@subscribe
                if (!isViewAttached())
                    return@subscribe
                loading = false
                // A missing data object or student list hides the spinner and returns without
                // calling the view, leaving offset and hasMore as they were.
                if (response.data?.students == null) {
                    kotlin.run {
                        mvpView.hideLoading()
                        return@subscribe
                    }
                } else {
                    if (response.data?.students!!.size < limit)
                        hasMore = false
                    else {
                        hasMore = true
                        offset += limit
                    }
                    mvpView.hideLoading()
                    mvpView.showHomeworkStudents(clear, response.data)
                }
            }, {
                if (generation != requestGeneration) return@subscribe
                loading = false
                if (!isViewAttached())
                    return@subscribe
                mvpView.hideLoading()
                mvpView.showMessage("Error loading")
                // The failed request's id, search text and clear flag are bundled and handed, with
                // the "API_HW_STUDENTS" tag, to the base presenter's handleApiError. An error that
                // is not a RetrofitException reaches it as null through the safe cast.
                val bundle = Bundle()
                bundle.putInt("PARAM_HW_ID", homeworkId)
                bundle.putString("PARAM_HW__STUDENT_SEARCH", search)
                bundle.putBoolean("PARAM_STUDENT_CLEAR", clear)
                handleApiError(
                    it as? RetrofitException,
                    bundle,
                    "API_HW_STUDENTS"
                )
            })
        )
    }

    /**
     * Sends one bulk approval for the homework. It leaves loading, the paging cursor and
     * requestGeneration untouched, and onBulkApproved is called only on success.
     */
    override fun approveAssignment(homeworkId: Int,
                                   selectedItems: ArrayList<Int>,
                                   unselectedItems: ArrayList<Int>,
                                   allSelected: Boolean,
                                   sendSms: Int) {
        mvpView.showLoading()
       compositeDisposable.add(
           dataManager.approveHomework(
               dataManager.getAccessToken(),
               homeworkId,
               buildBulkApproveRequest(selectedItems, unselectedItems, allSelected, sendSms)
           )
               .subscribeOn(schedulerProvider.io())
               .observeOn(schedulerProvider.ui())
               .subscribe(
                   {
                       if (!isViewAttached())
                           return@subscribe
                       mvpView.hideLoading()
                       mvpView.onBulkApproved()
                   },
                   {
                       if (!isViewAttached())
                           return@subscribe
                       mvpView.hideLoading()
                       val bundle = Bundle()
                       bundle.putInt("PARAM_HW_ID", homeworkId)
                       bundle.putIntegerArrayList("PARAM_SELECTED_STU", selectedItems)
                       bundle.putIntegerArrayList("PARAM_UNSELECTED_STU", unselectedItems)
                       bundle.putBoolean("PARAM_ALL_SELECT", allSelected)
                       // The id lists and the allSelected flag are bundled with the
                       // "API_BULK_APPROVE" tag. sendSms is not put in the bundle.
                       handleApiError(it as? RetrofitException,
                           bundle,
                           "API_BULK_APPROVE")
                   }
               )
       )
    }

    /**
     * Example: selected [3, 5], unselected [], allSelected false and sendSms 1 give
     * {"selectedStudents":[3,5],"unselectedStudents":[],"isAllSelected":false,"sendSMS":1}. Empty
     * lists become empty arrays rather than being left out.
     */
    private fun buildBulkApproveRequest(selectedItems: ArrayList<Int>,
                                        unselectedItems: ArrayList<Int>,
                                        allSelected: Boolean, sendSms: Int): JsonObject {
        val request = JsonObject()
        val selectedIds = JsonArray()
        for(selectedId in selectedItems) {
            selectedIds.add(selectedId)
        }
        val unselectedIds = JsonArray()
        for(unselectedId in unselectedItems) {
            unselectedIds.add(unselectedId)
        }

        request.add("selectedStudents", selectedIds)
        request.add("unselectedStudents", unselectedIds)
        request.addProperty("isAllSelected", allSelected)
        request.addProperty("sendSMS", sendSms)
        return request
    }

    private fun resetOffset() {
        offset = 0
        hasMore = true
        requestGeneration++
    }

    override fun hasMorePages(): Boolean = hasMore

    override fun isLoading(): Boolean = loading

}
