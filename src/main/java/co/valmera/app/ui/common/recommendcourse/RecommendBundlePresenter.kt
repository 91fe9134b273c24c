/*
 * Declares the presenter contract for the bundle checkout screen: loading recommendations, bundle
 * data and the course overview, creating an order for a set of course ids, and completing a paid
 * order.
 */
package co.valmera.app.ui.common.recommendcourse

import co.valmera.app.ui.base.MvpPresenter2

interface RecommendBundlePresenter<V : RecommendCourseView> : MvpPresenter2<V> {

    fun fetchRecommendedCourses(courseId: String, selectedCourses: HashSet<Int>?)

    fun fetchBundleData()

    fun createOrder(selectedCourses: HashSet<Int?>, orderId: String?, redemptionId: String?, amount: Long?, couponCode: String?, isCouponApplied: Int)

    fun completePayment(orderId: String?, razorpayOrderId: String, paidAmount: Long, stateName: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?)

    fun fetchCourseOverview(courseId: String?)

}
