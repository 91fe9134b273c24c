/*
 * Callbacks the edit-profile screen provides: replace a subsection at a position, handle or clear
 * a row's file, and finish once the profile is saved.
 */
package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.MvpView

interface EditUserProfileView : MvpView {

    fun updateSubSection(position: Int, item: InfoItemModel, notifyAdapter: Boolean)

    fun pickFile(item: InfoItemModel)

    fun onProfileSaved(baseResponseModel: BaseResponseModel)

    fun clearFile(position: Int)

}
