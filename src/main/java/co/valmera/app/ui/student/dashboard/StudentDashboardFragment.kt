/*
 * Supplies HomeTabFragment with the student's dashboard figures as text rows. The tab loads them
 * only the first time it is selected while attached.
 */
package co.valmera.app.ui.student.dashboard

import co.valmera.app.ui.tutor.home.HomeTabFragment
import io.reactivex.Observable

/** The student home's reports tab: the student's figures (students/dashboard), one a row. */
class StudentDashboardFragment : HomeTabFragment() {

    override fun rows(): Observable<List<String>> = dataManager().getStudentDashboard(dataManager().accessToken)
            .map { model -> model.data?.stats.orEmpty().map { "${it.label}: ${it.value}" } }

    fun onTabSelected() {
        // Loads only if nothing has loaded yet and the fragment is attached.
        if (!isDataLoaded && isAdded) loadData()
    }

    companion object {
        @JvmStatic
        fun newInstance() = StudentDashboardFragment()
    }
}
