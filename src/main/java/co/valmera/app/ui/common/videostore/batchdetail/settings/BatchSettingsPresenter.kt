/*
 * Extends MvpPresenter2 with one operation, which deletes a batch identified by its code.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface BatchSettingsPresenter<V : MvpView>: MvpPresenter2<V> {
    fun deleteBatch(batchCode: String)
}
