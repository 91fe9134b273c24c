/*
 * Gson model for one student row: the user's details, their batches, and the JSON key myCourses
 * read into courses.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import com.google.gson.annotations.SerializedName

class StudentListItem(
    @SerializedName("user")
    val user: StudentInfo? = null,

    @SerializedName("batches")
    val batches: ArrayList<CourseBatchItem>? = null,

    @SerializedName("myCourses")
    val courses: ArrayList<CourseBatchItem>? = null
)
