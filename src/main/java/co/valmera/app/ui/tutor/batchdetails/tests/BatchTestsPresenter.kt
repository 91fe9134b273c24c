/*
 * Presenter contract for a batch's test list: first load, paged and searched loading, test link
 * lookup, tutor check and refresh, all reported to a BatchTestsView.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.MvpPresenter2

interface BatchTestsPresenter<V : BatchTestsView> : MvpPresenter2<V> {
    fun getBatchTestsData(batchCode: String)
    /**
     * When filterNoMore returns true as a page arrives, that page is dropped.
     */
    fun getNextTestSet(batchCode: String, filterText: String?, filterNoMore: (() -> Boolean)?)
    fun fetchTestLink(test: TestBaseModel)
    fun isCurrentTutor(tutorId: Int): Boolean
    fun getTestList(): List<TestListItemModel>
    fun onTestSearchQueryChanged(batchCode: String, query: String)
    fun refreshTests()
}
