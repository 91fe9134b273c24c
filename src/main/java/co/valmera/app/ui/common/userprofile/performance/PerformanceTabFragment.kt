/*
 * Supplies the base profile tab with one two-line text row per test: the name, then the score over
 * the maximum, such as "Quiz 2\n8 / 10"; a missing list gives no rows.
 */
package co.valmera.app.ui.common.userprofile.performance

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import io.reactivex.Observable

/** The performance tab: the user's tests and scores. */
class PerformanceTabFragment : ProfileTabFragment() {

    override fun rows(): Observable<List<String>> = dataManager().getPerformanceData(dataManager().accessToken, userId, tabCategoryId, 0)
            .map { model -> (model.data ?: ArrayList()).map { "${it.name}\n${it.score} / ${it.maxScore}" } }

    companion object {
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): PerformanceTabFragment = withArgs(PerformanceTabFragment(), metaData, tab)
    }
}
