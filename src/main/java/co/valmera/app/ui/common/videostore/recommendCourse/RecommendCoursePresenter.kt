/*
 * Contract for a presenter that sends a course recommendation with its title, text, SMS choice and
 * recipients.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface RecommendCoursePresenter<V : MvpView?> : MvpPresenter2<V> {
    fun sendRecommendation(courseId: Int, title: String, text: String, sendSMS: Boolean, recipients: ArrayList<RecommendUser>?)
}
