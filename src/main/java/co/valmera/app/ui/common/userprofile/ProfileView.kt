package co.valmera.app.ui.common.userprofile

import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.MvpView

/**
 * Profile screen callbacks the presenter fires after picture, delete, tabs and status requests
 * succeed.
 */
interface ProfileView : MvpView {
    fun onProfilePictureRemoved()
    fun onStudentDeleted()
    fun showTabs(data: TabsResponseModel.TabsResponse?)
    fun onProfilePictureUpdated(url: String)
    fun onActiveStatusChanged(status: Int)

}
