/*
 * Holds one page of students with the server's count; absent keys leave an empty list and a count
 * of 0.
 */
package co.valmera.app.data.model.studentlist

import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.SerializedName

class StudentsArrayModel(
    @SerializedName("students") var students: ArrayList<StudentBaseModel> = ArrayList(),
    @SerializedName("count") var count: Int = 0
)
