/*
 * Callbacks that the discount-type presenter uses to hand a fetched coupon or an amount-validation
 * result to the screen.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponDiscountTypeView : MvpView {
    /**
     * The coupon is nullable because the presenter passes the response without a null check.
     */
    fun showCoupon(coupon: CouponBaseModel?)
    /**
     * The value is null when the validator's response has no couponAmount.
     */
    fun showAmountValidation(amountValidation : Boolean?)
}
