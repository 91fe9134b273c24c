/*
 * Callbacks the select-student presenter uses to hand over loaded batch students, homework
 * submission details and bulk-approval success. clear tells the view to replace its rows rather
 * than append.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel
import co.valmera.app.ui.base.MvpView

interface SelectStudentView : MvpView {
    fun showStudents(clear: Boolean, studentBaseModelList: java.util.ArrayList<StudentBaseModel>)
    fun showHomeworkStudents(clear: Boolean, it: AssignmentStudentDetailsModel?)
    fun onBulkApproved()
}
