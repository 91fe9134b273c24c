/*
 * Presenter contract for loading a batch's details and tab order by code, plus a resources-feature
 * check.
 */
package co.valmera.app.ui.student.batchdetails

import co.valmera.app.ui.base.MvpPresenter2

interface BatchDetailMvpPresenter <V : BatchDetailMvpView> : MvpPresenter2<V> {
    fun fetchBatchDetail(batchCode: String)
    fun fetchTabSettings(batchCode: String)
    fun isResourcesFeatureEnabled(): Boolean
}
