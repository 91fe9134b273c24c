/*
 * Callbacks through which the course listing's presenter hands the screen its sub-categories, its
 * filter definitions and each page of courses.
 */
package co.valmera.app.ui.common.videostore.courseListing

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel

/** The store's course listing: its sub-categories, filters and pages of courses. */
interface CourseListingView : MvpView {
    /**
     * list is nullable, so an implementation must cope with a missing category list as well as an
     * empty one.
     */
    fun setCategories(list: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun onFiltersLoaded(genericFiltersModel: GenericFiltersModel)

    fun onCoursesLoaded(isFirstSearch: Boolean, courseListResponse: CourseListModel)
}
