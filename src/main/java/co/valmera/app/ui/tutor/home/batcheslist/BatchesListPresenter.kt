/*
 * Pages through the batches listing with an offset kept between calls: each reply moves the offset
 * by the number of batches received and hands them to the view.
 */
package co.valmera.app.ui.tutor.home.batcheslist

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class BatchesListPresenter<V : BatchesListMvpView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchesListMvpPresenter<V> {
    /**
     * True from the request until its reply or error, whether or not the view is still attached.
     */
    override var isLoading = false
        private set
    private var offset = 0
    private var more = true

    override fun fetchBatches(isRefresh: Boolean, search: String, sortBy: String, type: Int) {
        // A refresh restarts at offset 0; otherwise the next page starts where the last one ended.
        if (isRefresh) offset = 0
        isLoading = true
        mvpView.showProgress()
        // An empty sort is sent as null, and any type other than 1 is sent as 0.
        compositeDisposable.add(dataManager.getBatchesListing(dataManager.accessToken, PAGE, offset, search,
            if (sortBy.isEmpty()) null else sortBy, null, if (type == 1) 1 else 0)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                isLoading = false
                if (!isViewAttached) return@subscribe
                mvpView.hideProgress()
                // A reply without data leaves the offset and hasMore as they were.
                val data = response.data ?: return@subscribe
                val count = data.batchList?.size ?: 0
                offset += count
                // A full page of 20 means more may follow, while 7 means the end was reached. A
                // last page of exactly 20 still reports more until a later reply comes back short.
                more = count >= PAGE
                mvpView.showBatches(data, isRefresh)
            }, { error ->
                isLoading = false
                if (!isViewAttached) return@subscribe
                mvpView.hideProgress()
                handleError(error as? RetrofitException, null, "FETCH_BATCHES")
            }))
    }

    override fun hasMore(): Boolean = more

    companion object {
        const val PAGE = 20
    }
}
