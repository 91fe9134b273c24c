/*
 * Declares a tab fragment that adds nothing to BaseFragment; its companion holds only the TAG
 * string that names it.
 */
package co.valmera.app.ui.student.attendance

import co.valmera.app.ui.base.BaseFragment

/**
 * A student's attendance tab of a batch page; the student home only names its TAG, the tab a
 * notification of attendance or class feedback opens.
 */
class StudentAttendanceFragment : BaseFragment() {

    companion object {
        const val TAG = "StudentAttendanceFragment"
    }
}
