/*
 * Calls the content screen makes on its presenter: creating and verifying course payment orders,
 * fetching coupons and loading the course overview by course id.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface ContentPresenter<V : MvpView> : MvpPresenter2<V> {
    fun generateOrder(courseId : Int, redeemId: String?, payableAmount: Long?, couponCode : String?, isCouponApplied : Int,orderId: String?)
    /**
     * Takes the ids returned by the pay screen together with the state and coupon details.
     */
    fun verifyPayment(
        orderId: String, razorpayOrderId: String, amount: Long, autoRenewCheck: Boolean,
        stateName: String, stateKey: String?, isCouponApplied: Int, redeemId: String?,
        couponCode: String?
    )
    fun fetchCoupons(courseId : Int)
    fun loadOverview(courseId: Int, forceUpdate: Boolean)
}
