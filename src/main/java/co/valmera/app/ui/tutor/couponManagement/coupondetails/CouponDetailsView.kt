/*
 * Lists the callbacks the coupon-details presenter makes on the ui scheduler: loaded details,
 * field-update results tagged with an Int, and delete or active-status results.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailsData

interface CouponDetailsView : MvpView{
    fun showCouponDetails(couponDetailsData: CouponDetailsData?)

    fun showUpdateResult(response: CouponActionResponse?,param:Int)
    fun showStatusResult(response: CouponActionResponse?,isDelete:Boolean?,status:Boolean)
}
