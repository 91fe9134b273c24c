/*
 * Gson model for one page of students: the student items plus a count that defaults to -1.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import com.google.gson.annotations.SerializedName

class StudentListData(

    @SerializedName("list")
    val list: List<StudentListItem>? = null,

    @SerializedName("studentsCount")
    val studentsCount: Int? = -1)
