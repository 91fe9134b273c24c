package co.valmera.app.data.model.studentlist

import com.google.gson.annotations.SerializedName

/** A page of students, as {"data": {"students": [...], "count": n}}. */
class StudentListModel(@SerializedName("data") var studentsList: StudentsArrayModel = StudentsArrayModel())
