/*
 * Screen callbacks the course detail presenter uses to show a course, a purchase confirmation, or
 * an error message.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.MvpView

interface CourseDetailView : MvpView {

    fun showError(message: String?)

    fun showCourseDetail(model: CourseDetailModel?)

    fun showPurchaseSuccess()
}
