package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/**
 * A page of the store's courses.
 */
class CourseListModel {

    @SerializedName("data")
    val courseList: CourseList = CourseList()

    class CourseList {
        @SerializedName("courses")
        val courses: ArrayList<CourseBaseModel>? = null
    }
}
