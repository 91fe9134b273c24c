/*
 * Holds one page of store courses as Gson reads it: the object under the reply's data key becomes
 * CourseList, which carries the page's courses, the match total, the header text and the
 * sub-categories to narrow by.
 */
package co.valmera.app.data.model.videostore.course

import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import com.google.gson.annotations.SerializedName

/**
 * A page of the store's courses.
 */
class CourseListModel {

    /**
     * Starts as an empty CourseList, so a reply without data still gives a non-null object; an
     * explicit JSON null there replaces it with null.
     */
    @SerializedName("data")
    val courseList: CourseList = CourseList()

    class CourseList {
        @SerializedName("courses")
        val courses: ArrayList<CourseBaseModel>? = null

        /** All the courses the search and filters match, over every page. */
        val totalCount: Int = 0

        /** The title the listing takes for the categories it was opened with. */
        val categoryIdHeader: String? = null

        /** The sub-categories the listing can be narrowed to. */
        val categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null
    }
}
