/*
 * Callbacks the presenter needs from the add/edit parent screen beyond the base view.
 */
package co.valmera.app.ui.common.userprofile.editparent

import co.valmera.app.ui.base.MvpView

interface AddEditParentView : MvpView {

    fun closeWithResult()

    fun getCountryCode(): String

}
