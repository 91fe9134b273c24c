/*
 * Gson unwraps the reply's data, then course, into a CourseDetailModel; courseData stays null when
 * data is missing.
 */
package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/** A course's details as the course detail screen shows them. */
class GetCourseDetailModel {
    @SerializedName("data")
    val courseData: CourseData? = null

    class CourseData {
        @SerializedName("course")
        val courseDetailModel: CourseDetailModel = CourseDetailModel()
    }
}
