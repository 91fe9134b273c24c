/*
 * Presenter contract for loading one test's stats by course, batch test and content id.
 */
package co.valmera.app.ui.common.videostore.teststats

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface StoreTestStatsPresenter<V : MvpView> : MvpPresenter2<V> {
    fun loadTestStats(courseId: Int, batchTestId: String, contentId: Int)
}
