/*
 * View contract through which a presenter delivers a notification response with a clear flag, or
 * reports a failure.
 */
package co.valmera.app.ui.common.notifications.recieve

import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.ui.base.MvpView

interface NotificationView : MvpView {
    fun showNotifications(clear: Boolean, notificationResponse: NotificationResponseModel.NotificationResponse)
    fun showError()

}
