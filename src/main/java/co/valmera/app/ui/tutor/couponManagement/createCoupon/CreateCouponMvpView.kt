/*
 * Declares the view callbacks that show a found coupon's details or a coupon error.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CreateCouponMvpView:MvpView {
    fun showCouponDetails(model :CouponBaseModel)
    fun showCouponError(code:String)
}
