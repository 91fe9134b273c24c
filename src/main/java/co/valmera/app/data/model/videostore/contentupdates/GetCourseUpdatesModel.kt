/*
 * The "data" array maps straight onto the list, which is null when absent. date is kept as the
 * server's string, unparsed.
 */
package co.valmera.app.data.model.videostore.contentupdates

import com.google.gson.annotations.SerializedName

/** What was lately added to a course. */
class GetCourseUpdatesModel {
    @SerializedName("data")
    val updates: ArrayList<CourseUpdate>? = null

    class CourseUpdate {
        val id: Int = 0
        val title: String? = null
        val description: String? = null
        val date: String? = null
    }
}
