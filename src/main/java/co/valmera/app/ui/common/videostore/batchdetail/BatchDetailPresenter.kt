/*
 * Declares the presenter operations for the batch detail screen: building a cart, completing a
 * purchase after payment, changing publish status or redeem visibility, showing resell
 * permissions, turning coupons on or off, and opening a link.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.content.Context
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView
import java.util.ArrayList

interface BatchDetailPresenter<V : MvpView> : MvpPresenter2<V> {
    fun createCart(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?)

    /**
     * Takes the order id of an already created cart together with the payment transaction id;
     * selectedStateKey, redemptionId and couponCode may be null.
     */
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, totalAmount: Long, setDefault: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?)

    fun updatePublishStatus(courseId: Int, status: Int)

    fun showRedeemState(courseId: Int, visibility: Int)

    fun openUrl(context: Context, link: String)

    fun showResellPermissions(courseId: Int, permissions: ArrayList<ResellPermissionModel>)

    fun enableCoupon(courseId: Int)

    fun disableCoupon(courseId: Int)
}
