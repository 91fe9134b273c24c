/*
 * Presenter contract for the notification landing screen: role checks, including parent, plus
 * click tracking for a notification payload.
 */
package co.valmera.app.ui.common.deeplink

import co.valmera.app.ui.base.MvpPresenter2

interface NotificationLandingMvpPresenter<V : NotificationLandingMvpView> : MvpPresenter2<V> {
    override fun isTutor(): Boolean
    override fun isStudent(): Boolean
    fun isParent(): Boolean
    fun trackNotificationClick(pushId: String)
}
