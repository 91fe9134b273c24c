/*
 * Supplies the base profile tab with one text row per course: it asks the data manager for this
 * user's courses tab under the tab's category, turns a missing list into no rows and a missing
 * name into an empty row.
 */
package co.valmera.app.ui.common.userprofile.courses

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import io.reactivex.Observable

/** The courses tab: the store courses the user has. */
class CoursesTabFragment : ProfileTabFragment() {

    override fun rows(): Observable<List<String>> = dataManager().getCoursesTab(dataManager().accessToken, userId, tabCategoryId)
            .map { model -> (model.data ?: ArrayList()).map { it.name ?: "" } }

    companion object {
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): CoursesTabFragment = withArgs(CoursesTabFragment(), metaData, tab)
    }
}
