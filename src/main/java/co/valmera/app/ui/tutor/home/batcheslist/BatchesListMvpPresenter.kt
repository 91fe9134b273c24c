/*
 * The paging contract BatchesListPresenter fulfils: isRefresh restarts from the first page, and
 * hasMore says whether the last page was full.
 */
package co.valmera.app.ui.tutor.home.batcheslist

import co.valmera.app.ui.base.MvpPresenter2

/** Fetches the batches of one type (1 archived, else active), 20 a page, searched and sorted. */
interface BatchesListMvpPresenter<V : BatchesListMvpView> : MvpPresenter2<V> {
    val isLoading: Boolean
    fun fetchBatches(isRefresh: Boolean, search: String, sortBy: String, type: Int)
    fun hasMore(): Boolean
}
