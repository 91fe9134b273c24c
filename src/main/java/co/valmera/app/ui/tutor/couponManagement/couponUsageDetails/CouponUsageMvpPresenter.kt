/*
 * Contract for a paged redemption loader whose busy and more-pages flags the screen checks before
 * loading more.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import co.valmera.app.ui.base.MvpPresenter2

interface CouponUsageMvpPresenter<V : CouponUsageView> : MvpPresenter2<V> {
    val isLoading: Boolean
    val hasMore: Boolean
    fun loadRedeems(goBack: Boolean, couponCode: String?)
}
