/*
 * View callbacks for showing an error or finishing the recommendation.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import co.valmera.app.ui.base.MvpView

interface RecommendCourseView : MvpView {

    fun showErrorMessage(errorMessage: String?)

    fun finishRecommend()
}
