/*
 * Lets the student list presenter hand pages of students and the active-student total to the
 * screen.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.MvpView

interface StudentListView : MvpView {

    fun showStudents(clearData: Boolean, list: List<StudentBaseModel>)

    fun setTotalStudentCount(totalCount: Int)

}
