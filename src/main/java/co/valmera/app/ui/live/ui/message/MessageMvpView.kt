/*
 * View contract that receives the user id as text from the presenter.
 */
package co.valmera.app.ui.live.ui.message

import co.valmera.app.ui.base.MvpView

interface MessageMvpView : MvpView {
    fun displayUserId(userId:String)

}
