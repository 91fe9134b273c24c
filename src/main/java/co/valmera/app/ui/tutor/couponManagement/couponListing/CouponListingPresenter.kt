/*
 * Operations the coupon list screen calls on its presenter: paged, searchable loading checked
 * through hasMoreItems and isLoading, plus deleting a coupon or changing its active status by
 * coupon code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import co.valmera.app.ui.base.MvpPresenter2

interface CouponListingPresenter<V : CouponListingView> : MvpPresenter2<V> {
    public fun loadCoupons(isLoadMore : Boolean, query : String?) : Unit
    public fun hasMoreItems() : Boolean
    public fun isLoading() : Boolean
    public fun deleteCoupon(code: String?)
    public fun updateCouponStatus(code : String?, isActive : Boolean) : Unit
}
