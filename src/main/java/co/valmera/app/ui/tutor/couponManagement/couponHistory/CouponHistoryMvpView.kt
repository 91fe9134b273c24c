/*
 * View contract that the presenter calls back with the fetched coupon history, which may be null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel

interface CouponHistoryMvpView : MvpView {
    fun showCouponHistory(couponHistoryModel: CouponHistoryBaseModel?)

}
