/*
 * Declares the callbacks through which a presenter pushes filter options, coupon data and pages of
 * courses into the coupon course details screen.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponCourseDetailsView : MvpView {
    fun showGenericFilters(genericFiltersModel: GenericFiltersModel?)
    /**
     * The coupon argument is nullable here and in showUpdatedCoupon, so implementations must
     * handle a missing coupon.
     */
    fun showCoupon(couponBaseModel: CouponBaseModel?)
    fun showCourses(clearPrevious: Boolean, response: CourseListModel)
    fun showUpdatedCoupon(couponBaseModel: CouponBaseModel?)
}
