/*
 * Declares the two requests the add/edit parent screen can trigger; both report back through the
 * attached view.
 */
package co.valmera.app.ui.common.userprofile.editparent

import co.valmera.app.ui.base.MvpPresenter2

interface AddEditParentPresenter<V : AddEditParentView> : MvpPresenter2<V> {

    fun updateParent(name: String, mobileNumber: String, parentId: Int, userType: Int)

    fun addParent(name: String, number: String, studentId: Int)

}
