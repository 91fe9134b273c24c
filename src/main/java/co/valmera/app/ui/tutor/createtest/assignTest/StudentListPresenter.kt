/*
 * Pages through the organization's current-batch student list for the view, keeping offset, limit
 * and a has-more flag between calls. A call with clearData resets paging and bumps a generation
 * counter, so callbacks from requests started before the reset return without touching the flags
 * or the view. Each successful page is passed to the view, and the offset advances by one page
 * only when a full page came back. isLoading and hasMorePages report this state to whoever decides
 * when to request the next page.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class StudentListPresenter<V : StudentListView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), AssignTestPresenter<V> {

    private var isLoading = false
    private var hasNext = false
    private var offset = 0
    private var limit = 20
    /**
     * Each request captures this value; a reset increments it, which makes the callbacks of older
     * in-flight requests return early.
     */
    private var requestGeneration = 0

    private fun clearFilters() {
        offset = 0
        // Paging restarts as if more pages exist; the first response then sets the real value.
        hasNext = true
        requestGeneration++
    }

    override fun loadStudents(filter: String?, clearData: Boolean, search: String?) {
        if (!isViewAttached) return

        if (clearData) clearFilters()
        view.showLoading()
        isLoading = true

        val orgId = dataManager.getOrganizationId()
        val studentsWise = AppConstants.YesNo.YES.value
        val batchStatus = AppConstants.BatchType.CURRENT.value
        // A blank or empty search term is sent as null.
        val query = if (ViewUtils.isNotEmpty(search)) search else null
        val generation = requestGeneration

        compositeDisposable.add(
            dataManager.getStudentList(orgId, filter, studentsWise, batchStatus, limit, offset, query)
                .subscribeOn(schedulerProvider.ioScheduler)
                .observeOn(schedulerProvider.mainThreadScheduler)
                .subscribe(
                    { response ->
                        if (generation != requestGeneration) return@subscribe
                        // The flag is reset before the attach check, so a detached view does not
                        // leave isLoading stuck at true.
                        isLoading = false
                        if (!isViewAttached) return@subscribe

                        view.hideLoading()

                        // Offset is still 0 here for the first page because it only advances
                        // below, so the total is set once per unsearched reload.
                        if (offset == 0 && search.isNullOrEmpty()) {
                            view.setTotalStudentCount(response.studentsList.activeStudentsCount)
                        }

                        view.showStudents(clearData, response.studentsList.students)

                        // With limit 20, a page of 20 moves offset from 0 to 20 and keeps hasNext
                        // true; a page of 7 sets hasNext false and leaves offset unchanged.
                        if (response.studentsList.students.size < limit) {
                            hasNext = false
                        } else {
                            hasNext = true
                            offset += limit
                        }
                    },
                    { throwable ->
                        if (generation != requestGeneration) return@subscribe
                        isLoading = false
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        // Errors that are not RetrofitException are passed on as null.
                        handleApiError(throwable as? RetrofitException, null, "API_GET_ONLINE_COURSES")
                    }
                )
        )
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun hasMorePages(): Boolean {
        return hasNext
    }

    companion object
}
