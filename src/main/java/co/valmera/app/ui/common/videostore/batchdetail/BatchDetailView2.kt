/*
 * Callbacks that the batch detail presenter calls on the ui scheduler after its requests finish,
 * covering results, tab settings, list refreshes, surveys and modal state.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.MvpView

interface BatchDetailView2 : MvpView {
    fun onPurchaseComplete()

    fun showBatchTabOrder(batchTabsOrderSettings: BatchTabsOrderSettings)

    fun onDeleteCourseSuccess()

    fun refreshCourses()

    fun showBatchTab(batchTabsOrderSettings: BatchTabsOrderSettings)

    fun openSurvey(surveyHash: String)

    fun onOrderPlaced(orderId: String?)

    fun showOpenModal(openModal: Int?)
}
