/*
 * The callbacks a detail view receives when a notification deletion succeeds or is refused.
 */
package co.valmera.app.ui.common.notifications.details

import co.valmera.app.ui.base.MvpView

interface NotificationDetailView : MvpView {

    fun onDeleteSuccess()

    fun onDeleteNotAllowed()

}
