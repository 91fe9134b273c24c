/*
 * The view contract for a screen that receives the recipient model for a requested type once
 * loading finishes.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.ui.base.MvpView

interface RecipientDetailsView : MvpView{
    fun showRecipientDetails(notificationRecipientsModel: NotificationRecipientsModel, type: String?)
}
