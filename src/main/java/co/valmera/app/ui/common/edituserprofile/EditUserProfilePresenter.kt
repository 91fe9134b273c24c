/*
 * Presenter contract for the edit-profile screen; it receives the user id and the updated
 * subsection list once uploads finish.
 */
package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.MvpPresenter2

interface EditUserProfilePresenter<V : EditUserProfileView> : MvpPresenter2<V> {

    fun onUploadComplete(userId: Int, subSections: java.util.ArrayList<InfoItemModel>)

}
