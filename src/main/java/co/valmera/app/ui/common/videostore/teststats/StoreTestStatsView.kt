/*
 * View callback through which the presenter delivers loaded test stats to the screen.
 */
package co.valmera.app.ui.common.videostore.teststats

import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.ui.base.MvpView

interface StoreTestStatsView : MvpView {
    fun showTestStats(studentTestStats: StudentTestStatsv2)
}
