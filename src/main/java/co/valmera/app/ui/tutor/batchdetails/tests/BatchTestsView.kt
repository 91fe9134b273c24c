/*
 * Callbacks the presenter drives. The first load arrives whole through showBatchTestsDetails,
 * later pages and search results through showTestSetPage with the full accumulated list, and
 * setProgressVisible toggles the paging indicator.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.peerchallenge.FooterCard
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.ui.base.MvpView

interface BatchTestsView : MvpView {
    fun showBatchTestsDetails(
        testList: List<TestListItemModel>,
        attendeeCount: Int,
        scoreBoardSummary: ScoreBoardSummary?,
        footerCard: FooterCard?,
    )

    fun showTestSetPage(filterText: String?, hasMore: Boolean, list:List<TestListItemModel>)
    fun setProgressVisible(it: Boolean)
    fun showTestLink(testLink: TestLinkModel.TestLink?, test: TestBaseModel)
}
