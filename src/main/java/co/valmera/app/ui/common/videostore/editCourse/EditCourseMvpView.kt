/*
 * Callbacks the edit-course presenter uses to deliver overview, categories, sub-categories, update
 * completion and error text to the screen; every data argument may be null.
 */
package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.MvpView

interface EditCourseMvpView : MvpView {

    fun showOverview(overviewModel: GetOverviewModel.OverViewModel?)
    fun onCourseUpdated()
    fun showCategories(categories: ArrayList<CategoryResponse>?)
    fun showSubCategories(subCategories: ArrayList<CategoryResponse>?)
    fun showError(errorMessage: String?)
}
