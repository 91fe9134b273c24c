/*
 * Callback for student pages; the presenter passes its refresh flag as the success argument.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel

interface CouponStudentDetailsMvpView: MvpView {
    fun showStudents(success: Boolean, model: CouponStudentBaseModel?)
}
