/*
 * Screen callbacks that BatchTimingPresenter calls to show timings, the empty state, delete
 * progress and deletion results.
 */
package co.valmera.app.ui.tutor.batchTimings

import co.valmera.app.ui.base.MvpView

interface BatchTimingView : MvpView {

    fun showDeleteProgress()

    fun hideDeleteProgress()

    fun showTimings()

    fun showEmptyState()

    fun onClassDeleted()

    fun onTimingRemoved(position: Int)

    /** Fetches the day's classes again. */
    fun loadTimings()

}
