/*
 * Declares the presenter contract for course detail: loading a course, recording a purchase, and
 * reading the selected batch.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface CourseDetailPresenter<V : MvpView> : MvpPresenter2<V> {

    fun fetchCourseDetail(id: Int)

    fun purchaseCourse(id: Int, transactionId: String, totalAmount: Long)

    val selectedBatch: Int
}
