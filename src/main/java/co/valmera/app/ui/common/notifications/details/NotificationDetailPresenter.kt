/*
 * The presenter contract for the notification detail screen, which adds deleting by id.
 */
package co.valmera.app.ui.common.notifications.details

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface NotificationDetailPresenter<V : MvpView>: MvpPresenter2<V> {

    fun deleteNotification(notificationId: Int)
}
