/*
 * Gson fills studentsList from "data". When keys are absent, the defaults give an empty list and a
 * count of 0. activeStudentsCount comes from the server, not from the size of the list.
 */
package co.valmera.app.data.model.studentlist

import co.valmera.app.data.model.base.StudentBaseModel
import com.google.gson.annotations.SerializedName

/** One page of the org's students, with the count of active ones. */
class OrgStudentListModel {
    @SerializedName("data")
    var studentsList: StudentsList = StudentsList()

    class StudentsList {
        @SerializedName("activeStudentsCount")
        var activeStudentsCount: Int = 0
        @SerializedName("students")
        var students: ArrayList<StudentBaseModel> = ArrayList()
    }
}
