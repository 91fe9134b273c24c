/*
 * Loads filter options page by page for an all-filters view and passes each page to that view.
 * Each loadFilters call fetches on the IO scheduler, delivers on the UI scheduler, and then
 * updates offset, hasMore and isLoading. The view reads hasMorePages and isLoading to decide when
 * to ask for the next page. A clearing call cancels the request in flight and starts again from
 * offset zero. Expired-token failures go to handleError with a bundle, and retryFailedRequest
 * turns that bundle back into the same loadFilters call.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.videostore.genericfilters.ObjectFilters
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class GenericFiltersPresenter<V : AllFiltersView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), AllFiltersPresenter<V> {

    /**
     * Offset of the next page to request; it moves forward by limit only after a full page
     * arrives.
     */
    private var offset = 0
    private var limit = 50
    private var hasMore = true
    private var isLoading = false
    private var filtersDisposable: Disposable? = null

    override fun loadFilters(clear: Boolean, query: String?, parentFilterId: Int?) {
        if (!isViewAttached) {
            return
        }

        // A new query or parent filter cancels the running request, so a stale page cannot land
        // after the reset.
        if (clear) {
            filtersDisposable?.dispose()
            offset = 0
            hasMore = true
        }

        view.showProgress()
        isLoading = true
        // An empty query is sent as null, and only the first ObjectFilters entry of the response
        // is used.
        val request = dataManager.getFilters(dataManager.orgId,
            parentFilterId, if (TextUtils.isEmpty(query)) null else query,
            offset, limit, ORDER_BY_RECOMMEND, null)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().uiThread())
            .subscribe({
                if (!isViewAttached) {
                    return@subscribe
                }

                val res: ArrayList<ObjectFilters>? = it.data?.list
                if (res?.isNotEmpty() == true) {
                    val result: ArrayList<NameId>? = res[0].list
                    if (result != null) {
                        // With limit 50, a page of 50 moves offset from 0 to 50 and keeps paging
                        // open, while a page of 30 ends paging and leaves offset unchanged.
                        if (result.size < limit) {
                            hasMore = false
                        } else {
                            hasMore = true
                            offset += limit
                        }

                        view.updateFilters(clear, result)
                    }
                }

                view.hideProgress()
                isLoading = false

            }, {
                if (!isViewAttached) {
                    return@subscribe
                }

                view.hideProgress()
                isLoading = false

                val retrofitException: RetrofitException? = it as? RetrofitException
                // Only a RetrofitException flagged as an expired token, with a code other than
                // 406, is passed on; any other failure only ends the loading state.
                if (retrofitException?.errorCode != 406 && retrofitException?.isTokenExpired == true) {
                    val bundle = Bundle()
                    bundle.putBoolean("PARAM_TO_CLEAR", clear)
                    bundle.putString("PARAM_QUERY", query)
                    parentFilterId?.let { bundle.putInt("PARAM_TYPE_ID", it) }
                    handleError(retrofitException, bundle, "API_FETCH_FILTER")
                }
            })
        // This request is kept apart from the composite so that a later clearing call can cancel
        // just this one.
        filtersDisposable = request
        disposable.add(request)
    }

    override fun hasMorePages(): Boolean {
        return hasMore
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun retryFailedRequest(bundle: Bundle?, tag: String?) {
        if (tag == "API_FETCH_FILTER") {
            bundle?.let {
                loadFilters(
                    it.getBoolean("PARAM_TO_CLEAR"),
                    it.getString("PARAM_QUERY"),
                    it.getInt("PARAM_TYPE_ID")
                )
            }
        }
    }

    companion object {
        private const val ORDER_BY_RECOMMEND = "recommend"
    }
}
