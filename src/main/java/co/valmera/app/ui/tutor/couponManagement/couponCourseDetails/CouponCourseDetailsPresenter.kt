/*
 * The view's calls into the coupon course step. createCoupon sends a new or changed coupon, and
 * updateCouponFilters changes only its course filters. fetchGenericFilters and fetchCourses load
 * the store's filters and a page of courses, and the last two methods report the course paging
 * state.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.MvpPresenter2
import com.google.gson.JsonArray

/**
 * Presenter of the coupon's course step: the store's filters and courses (paged), and the coupon
 * created or updated with the chosen courses.
 */
interface CouponCourseDetailsPresenter<V : CouponCourseDetailsView> : MvpPresenter2<V> {
    fun createCoupon(model: CouponCreateModel?, isUpdate: Boolean)
    fun updateCouponFilters(coursesProjectionArray: JsonArray, couponCode: String)
    fun fetchGenericFilters(type: Int)
    fun fetchCourses(isRefresh: Boolean, search_text: String?, tabParams: HashMap<String, String>?, appliedFilters: HashMap<String, String>?, extraFilters: HashMap<String, String>?)
    fun hasMoreCourses(): Boolean
    fun isLoadingCourses(): Boolean
}
