/*
 * Presenter contract that the notification list calls to load pages, with or without a reset, mark
 * items read, and check the loading and next-page state.
 */
package co.valmera.app.ui.common.notifications.recieve

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

/**
 * Interface for Notification Presenter
 */
interface NotificationPresenter<V : MvpView> : MvpPresenter2<V> {
    fun loadNotifications(shouldReset: Boolean, type: String?)
    fun markAllAsRead()
    var isLoading: Boolean
    val hasNextPage: Boolean
    val currentPage: Int
    fun markAsRead(id: Int?)
}
