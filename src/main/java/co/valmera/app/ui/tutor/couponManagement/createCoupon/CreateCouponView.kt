/*
 * Declares the presenter contract for checking a coupon code.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.base.MvpPresenter2

interface CreateCouponView<V:CreateCouponMvpView> :MvpPresenter2<V>{
    fun checkCouponCode(code :String)
}
