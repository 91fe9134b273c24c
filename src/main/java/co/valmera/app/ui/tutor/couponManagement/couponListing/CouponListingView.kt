/*
 * Contract the coupon listing screen implements for its presenter. It receives a page or search
 * result with a flag for load-more, gets the outcome of a delete or status change, and reports
 * whether it is loading.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel

interface CouponListingView : MvpView {
    public fun showCouponList(isLoadMore : Boolean, couponListModel: CouponListingBaseModel?, query : String?)
    /**
     * isDelete tells a deletion from a status change. isActive only matters for a status change.
     */
    public fun showStatusUpdate(statusResponse : CouponActionResponse?, isDelete : Boolean?, isActive: Boolean)
    public fun isLoading() : Boolean
}
