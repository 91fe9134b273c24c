/*
 * The view that the batches presenter fills; isRefresh tells it to replace its list rather than
 * append to it.
 */
package co.valmera.app.ui.tutor.home.batcheslist

import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.base.MvpView

/** A list of batches that the presenter fills page by page. */
interface BatchesListMvpView : MvpView {
    fun showBatches(totalBatches: BatchesListingModel.TotalBatchesNew, isRefresh: Boolean)
    val isLoading: Boolean
}
