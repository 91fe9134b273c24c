/*
 * Loads recipients for a course page by page, and the filter options for the recommend context,
 * and passes the results to the view. fetchRecipients keeps offset and hasMorePages in step with
 * each response, while a clearing call first drops the pending request and restarts from offset
 * zero. Both requests run on the io scheduler, report back on the ui scheduler and skip the view
 * once it is detached. When a call fails because the token expired, its arguments are packed into
 * a Bundle with a tag, and onRetry uses that tag to replay the same call.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.annotation.SuppressLint
import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class SelectReceiptPresenter<V: SelectReceiptView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
    ): BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RecipientPresenter<V> {

    /**
     * Index of the next page to request; advanced by limit after each full page.
     */
    private var offset = 0
    private var limit = 20
    private var hasMorePages = true
    private var loading = false
    /**
     * Kept so a clearing fetch can cancel the previous recipients request before its results
     * arrive.
     */
    private var recipientsDisposable: Disposable? = null


    @SuppressLint("CheckResult")
    override fun fetchRecipients(clear: Boolean, courseId: Int, search: String, filters: HashMap<String, String>){
        mvpView.showLoading()
        setLoading(true)
        // Disposing first stops an older page from landing after the reset and being shown with
        // the new list.
        if (clear) {
            recipientsDisposable?.dispose()
            resetPagination()
        }

        val request = dataManager.getReceiptFilterList(
                dataManager.currentOrgId,
                limit,
                offset,
                courseId,
                if (search.isEmpty()) null else search,
                filters
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if(!isViewAttached())return@subscribe
                    // Pagination state only changes when the response carries a list
                    it.data?.list?.let { list ->
                        if (list.size < limit) {
                            setHasMorePages(false)
                        } else {
                            setHasMorePages(true)
                            offset += limit
                        }
                    }
                    mvpView.hideLoading()
                    mvpView.showRecommendUsers(clear,it.data)
                },{ error ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }

                    mvpView.hideLoading()
                    setLoading(false)

                    val retrofitException = error as? RetrofitException

                    // Only a 406 shows its message and only an expired token offers a retry; any
                    // other failure just hides the progress indicator.
                    when {
                        retrofitException?.errorCode == 406 -> {
                            mvpView.showError(retrofitException?.errorMessage)
                        }
                        retrofitException != null && retrofitException.isTokenExpired -> {

                            // Stores every argument so onRetry can replay this exact request,
                            // including the clear flag.
                            val parameters = Bundle().apply {
                                putBoolean(PARAM_TO_CLEAR, clear)
                                putInt(PARAM_COURSE_ID, courseId)
                                putString(PARAM_SEARCH, search)
                                putSerializable(PARAM_FILTER, filters)
                            }
                            showRetrySnackBar(
                                retrofitException,
                                parameters,
                                API_GET_REC_RECP
                            )
                        }
                    }
                })
        recipientsDisposable = request
        // Also held by the composite, so it is disposed along with the composite's other
        // subscriptions.
        compositeDisposable.add(request)
    }

    @SuppressLint("CheckResult")

    override fun loadFilters() {
        if (!isViewAttached()) return

        mvpView.showLoading()

        compositeDisposable.add(
                dataManager.getContextWiseFilters(dataManager.currentOrgId, "recommend", null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ genericFiltersModel ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }
                    mvpView.showFilters(genericFiltersModel)

                    mvpView.hideLoading()

                }, { error ->
                    if (!isViewAttached()) {
                        return@subscribe
                    }

                    mvpView.hideLoading()

                    val retrofitException = error as? RetrofitException

                    when {
                        retrofitException?.errorCode == 406 -> {
                            mvpView.showError(retrofitException?.errorMessage)
                        }
                        retrofitException != null && retrofitException.isTokenExpired -> {

                            // loadFilters takes no arguments, so the retry bundle stays empty.
                            val parameters = Bundle()

                            showRetrySnackBar(
                                retrofitException,
                                parameters,
                                API_FETCH_FILTER
                            )
                        }
                    }
                })
        )
    }


    override fun hasMore(): Boolean {
        return hasMorePages
    }

    fun setHasMorePages(hasMorePages: Boolean) {
        this.hasMorePages = hasMorePages
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Called only when a fetch asks to clear, before the request is built.
     */
    private fun resetPagination() {
        offset = 0
        setHasMorePages(true)
    }

    /**
     * Routes a retry by the tag given to showRetrySnackBar; other tags are ignored.
     */
    override fun onRetry(bundle: Bundle?,tag:String?) {
        when(tag){
            API_GET_REC_RECP ->{
                bundle?.apply {
                    val toClear = getBoolean(PARAM_TO_CLEAR)
                    val courseId = getInt(PARAM_COURSE_ID)
                    val search = getString(PARAM_SEARCH,"")
                    val filters = getSerializable(PARAM_FILTER) as HashMap<String, String?>
                    fetchRecipients(toClear,courseId,search,filters as HashMap<String, String>)
                }

            }
            API_FETCH_FILTER ->{
                loadFilters()
            }
        }
    }

    /**
     * Bundle keys for the saved fetch arguments, and the tags that choose which call onRetry
     * repeats.
     */
    companion object {
        const val PARAM_TO_CLEAR = "PARAM_TO_CLEAR"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_SEARCH = "PARAM_SEARCH"
        const val PARAM_FILTER = "PARAM_FILTER"
        const val API_GET_REC_RECP = "API_GET_REC_RECP"
        const val API_FETCH_FILTER = "API_FETCH_FILTER"
    }
}
