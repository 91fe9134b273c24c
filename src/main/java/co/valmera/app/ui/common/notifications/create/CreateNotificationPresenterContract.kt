/*
 * Calls the notification screen makes on its presenter: a synchronous past-date check, plus
 * create, edit and SMS-count requests that report back through the view.
 */
package co.valmera.app.ui.common.notifications.create

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView
import java.util.Calendar

interface CreateNotificationPresenterContract<V : MvpView> : MvpPresenter2<V> {
    fun isPastDate(dateTimeCalendar: Calendar): Boolean

    fun createNotification(message: String?)

    fun editNotification(message: String?, id: Int)

    fun getSmsCount(text: String?, messageType: String)
}
