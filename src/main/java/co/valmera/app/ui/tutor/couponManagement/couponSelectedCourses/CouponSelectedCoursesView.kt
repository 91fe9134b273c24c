/*
 * Declares the single callback through which the presenter hands each loaded page of coupon
 * courses to the screen.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel

interface CouponSelectedCoursesView : MvpView {
    fun showCourses(isFirstPage: Boolean, model: CouponStudentBaseModel?)
}
