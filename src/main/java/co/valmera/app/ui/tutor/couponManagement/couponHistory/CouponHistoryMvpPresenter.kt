/*
 * Presenter contract that loads a coupon's history for the given code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import co.valmera.app.ui.base.MvpPresenter2

interface CouponHistoryMvpPresenter<V : CouponHistoryMvpView> : MvpPresenter2<V> {

    fun fetchCouponHistory(code: String?)
}
