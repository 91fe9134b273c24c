/*
 * Declares the screen callbacks that the presenter drives: a page of users with counts, filter
 * options, and a successful participant update.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.ui.base.MvpView

interface SelectRecipientView : MvpView {
    fun showUsers(append: Boolean, users: ArrayList<ChatUser>?, totalCount: Int, recipientAllowed: Int, fromBroadCast: Boolean)
    fun showFilters(reset: Boolean, filtersData: FiltersData)
    fun onUpdateSuccess()
}
