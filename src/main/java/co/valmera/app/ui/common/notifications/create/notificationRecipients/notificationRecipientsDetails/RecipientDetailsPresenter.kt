/*
 * Presenter contract that loads the recipients of the given type for RecipientDetailsView.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface RecipientDetailsPresenter<V : MvpView> : MvpPresenter2<V> {
    fun loadRecipients(type: String)
}
