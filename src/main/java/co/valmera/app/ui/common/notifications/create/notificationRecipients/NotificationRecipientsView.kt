/*
 * View contract through which the recipients screen receives the loaded model from its presenter.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.ui.base.MvpView

interface NotificationRecipientsView : MvpView {
    fun onRecipientsLoaded(response: NotificationRecipientsModel)

}
