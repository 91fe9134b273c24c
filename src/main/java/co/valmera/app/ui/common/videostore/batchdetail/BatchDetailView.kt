/*
 * Callbacks the presenter uses to report a finished purchase, the overview with its states, coupon
 * data that may be null, and a new order's id.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.MvpView

interface BatchDetailView : MvpView {
    fun onPurchaseComplete()
    fun showOverview(overViewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States)
    fun showCoupons(courseCouponsModel: CourseCouponsModel?)
    fun onOrderCreated(orderId: String?)
}
