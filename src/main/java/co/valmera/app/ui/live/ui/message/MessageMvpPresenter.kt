/*
 * Presenter contract: report login state and push the user id to the view.
 */
package co.valmera.app.ui.live.ui.message

import co.valmera.app.ui.base.MvpPresenter2

interface MessageMvpPresenter<V : MessageMvpView> : MvpPresenter2<V> {
    fun isLoggedIn():Boolean
    fun sendUserIdToView()
}
