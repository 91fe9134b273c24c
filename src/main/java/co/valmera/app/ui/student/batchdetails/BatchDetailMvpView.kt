/*
 * View contract that receives a loaded batch list and its tab-order settings, on top of the base
 * MvpView callbacks.
 */
package co.valmera.app.ui.student.batchdetails

import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.MvpView

interface BatchDetailMvpView : MvpView{
    fun showBatchData(batchList: BatchList)
    fun showTabSettings(settings: BatchTabsOrderSettings)
}
