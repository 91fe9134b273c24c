package co.valmera.app.data.model.homework

import com.google.gson.annotations.SerializedName

/** A page of a homework's students, and how many there are. */
class AssignmentStudentDetailsModel(
    @SerializedName("totalStudents") var totalStudents: Int = 0,
    @SerializedName("students") var students: ArrayList<AssignmentStudentInfoModel>? = null
)
