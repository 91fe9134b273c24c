/*
 * Reuses the tutor dashboard's Data, a list of label and value stats. data is null when the
 * response lacks it.
 */
package co.valmera.app.data.model.student.dashboard

import co.valmera.app.data.model.tutordashboard.TutorDashboardModel

/** The student's reports tab (students/dashboard): each figure with its label, e.g. "Attendance", "92%". */
class StudentDashboardModel {
    var data: TutorDashboardModel.Data? = null
}
