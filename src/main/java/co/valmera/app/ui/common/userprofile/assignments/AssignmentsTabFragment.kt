/*
 * Turns the assignments endpoint's answer into two-line rows for ProfileTabFragment to list.
 */
package co.valmera.app.ui.common.userprofile.assignments

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import io.reactivex.Observable

/** The assignments tab: the user's homework and whether it is submitted. */
class AssignmentsTabFragment : ProfileTabFragment() {

    /**
     * Each row is the name, a newline, then the status; null data gives no rows, so the base shows
     * its empty text.
     */
    override fun rows(): Observable<List<String>> = dataManager().getUserProfileAssignments(dataManager().accessToken, userId, tabCategoryId)
            .map { model -> (model.data ?: ArrayList()).map { "${it.name}\n${it.status}" } }

    companion object {
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): AssignmentsTabFragment = withArgs(AssignmentsTabFragment(), metaData, tab)
    }
}
