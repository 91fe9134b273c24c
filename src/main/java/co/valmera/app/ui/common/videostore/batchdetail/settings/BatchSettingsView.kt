/*
 * Lets the presenter report a result: a message means failure and null means success.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import co.valmera.app.ui.base.MvpView

interface BatchSettingsView : MvpView {
    fun showError(message: String?)
}
