/*
 * Declares the coupon-details actions a screen can ask for: delete, toggle active, change the
 * minimum cart value or either limit, and load details, each keyed by a promotion id.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import co.valmera.app.ui.base.MvpPresenter2

interface CouponDetailsPresenter<V : CouponDetailsView> : MvpPresenter2<V> {
    fun deleteCoupon(promotionId: String)

    fun updateActive(promotionId: String, isActive: Boolean)

    fun updateMinimumCartValue(promotionId: String,value:Float?)

    fun updateTotalLimit(promotionId: String,value:Int?)

    fun updateUserLimit(promotionId: String,value:Int?)

    fun fetchCouponDetails(promotionId: String)
}
