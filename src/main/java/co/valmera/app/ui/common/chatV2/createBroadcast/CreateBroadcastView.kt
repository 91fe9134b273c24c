/*
 * Callbacks for a finished send: hideProgress runs on both outcomes, the other two only on
 * success.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import co.valmera.app.ui.base.MvpView

interface CreateBroadcastView: MvpView {
    override fun hideProgress()
    fun showSuccessMessage()
    fun onRequestSuccess()
}
