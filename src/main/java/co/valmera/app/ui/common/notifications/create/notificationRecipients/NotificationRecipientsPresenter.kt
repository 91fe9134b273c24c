/*
 * Presenter contract for the recipients screen, adding one recipient-loading call.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface NotificationRecipientsPresenter<V : MvpView> : MvpPresenter2<V> {
    fun loadRecipients()
}
