/*
 * Declares what the activity asks of its presenter: page loads plus the loading and more-pages
 * flags its scroll listener checks.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import co.valmera.app.ui.base.MvpPresenter2

interface CouponSelectedCoursesPresenter<V : CouponSelectedCoursesView> : MvpPresenter2<V> {
    val canLoadMore: Boolean
    val isLoading: Boolean
    fun fetchCourses(isMoreItems: Boolean, code: String?)
}
