/*
 * Each event becomes a two-line row, "title (batch)" over "start - end"; up to 50 events from
 * offset 0 are requested.
 */
package co.valmera.app.ui.tutor.home.timetable.list

import co.valmera.app.ui.tutor.home.HomeTabFragment
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A home's timetable tab: today's classes and events (v2/events), each with its batch and time. */
class TimeTableFragment : HomeTabFragment() {

    /** The tutor home that hosts the tab. */
    interface TimeTableListener

    /** The student home that hosts the tab. */
    interface Listener

    override fun rows(): Observable<List<String>> {
        // Today in the device's time zone, formatted with Locale.US so the date has ASCII digits
        // whatever the device language.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        return dataManager().getTimetableEvents(dataManager().accessToken, today, 50, 0)
                .map { model -> model.data?.events.orEmpty().map { "${it.title} (${it.batchName})\n${it.start} - ${it.end}" } }
    }

    /** The add button: classes are added to a batch's timings, so the tutor's batches open. */
    fun onAddClicked() {
        // 0 is the type that BatchesListPresenter treats as active batches.
        startActivity(AllBatchesActivity.newIntent(requireContext(), 0))
    }

    companion object {
        @JvmStatic
        fun newInstance() = TimeTableFragment()
    }
}
