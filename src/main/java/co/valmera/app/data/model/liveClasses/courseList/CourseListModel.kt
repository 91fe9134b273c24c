/*
 * Holds one page of live courses, read from the JSON key courses, together with a count.
 */
package co.valmera.app.data.model.liveClasses.courseList

import com.google.gson.annotations.SerializedName

class CourseListModel {
    @SerializedName("courses")
    var liveCourseListModel: ArrayList<LiveCourseModel>? = null

    var count: Int = 0
}
