/*
 * Maps each tutor dashboard stat to a "label: value" row. With no data or no stats the list is
 * empty and the empty label shows.
 */
package co.valmera.app.ui.tutor.home.dashboard

import co.valmera.app.ui.tutor.home.HomeTabFragment
import io.reactivex.Observable

/** The tutor home's reports tab: the tutor's figures (tutors/dashboard), one a row. */
class DashboardFragment : HomeTabFragment() {

    override fun rows(): Observable<List<String>> = dataManager().getTutorDashboard(dataManager().accessToken)
            .map { model -> model.data?.stats.orEmpty().map { "${it.label}: ${it.value}" } }

    /** The tab was opened: its figures load the first time. */
    fun onSelected() {
        // Does nothing once loaded, even after a failed load; refresh reloads instead.
        if (!isDataLoaded && isAdded) loadData()
    }

    companion object {
        @JvmStatic
        fun newInstance() = DashboardFragment()
    }
}
