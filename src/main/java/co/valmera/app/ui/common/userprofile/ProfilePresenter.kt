package co.valmera.app.ui.common.userprofile

import co.valmera.app.ui.base.MvpPresenter2

/**
 * Presenter contract for the profile screen: login state, picture update, student status toggle
 * and deletion, and loading tabs for a user.
 */
interface ProfilePresenter<V : ProfileView> : MvpPresenter2<V> {

    fun isLoggedIn(): Boolean
    fun updateProfilePicture(s: String, userId: Int)
    fun toggleStudentActive(intExtra: Int, intExtra1: Int)
    fun loadTabs(userId: Int)
    fun deleteStudent(intExtra: Int)
}
