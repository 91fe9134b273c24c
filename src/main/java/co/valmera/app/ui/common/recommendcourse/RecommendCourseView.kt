/*
 * Callbacks the recommendation presenter uses to push bundles, the empty-bundle state, coupon
 * pricing, overview states, the created order's status and purchase success to the screen.
 */
package co.valmera.app.ui.common.recommendcourse

import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.MvpView

interface RecommendCourseView : MvpView {

    fun showBundles(bundleDataModel: BaseBundleModel)

    fun showNoBundles()

    fun showCoupons(mCoursePriceModel: CourseCouponsModel?)

    fun showOverviewStates(overviewStatesModel: GetOverviewModel.States?)

    fun showOrderStatus(orderId: String?, status: String)

    fun showPurchaseSuccess()

}
