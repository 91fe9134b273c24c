package co.valmera.app.ui.common.deeplink

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.utils.AppConstants

/** The role checks the VIEW-link entry routes by. */
interface DeeplinkMvpPresenter<V : DeeplinkMvpView> : MvpPresenter2<V> {

    fun isParent(): Boolean = dataManager.userType == AppConstants.UserRole.PARENT.value
}
