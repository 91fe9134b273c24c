/*
 * Callbacks through which the presenter tells the screen that a send finished or that an SMS count
 * arrived.
 */
package co.valmera.app.ui.common.notifications.create

import co.valmera.app.data.model.sms.SmsCountDetailModel
import co.valmera.app.ui.base.MvpView

interface CreateNotificationView : MvpView {
    fun onNotificationSent()

    fun showSmsCount(smsCountDetailModel: SmsCountDetailModel)

}
