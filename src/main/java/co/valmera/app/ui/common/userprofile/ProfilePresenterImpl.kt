package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Schedulers
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Backs the profile screen with network calls for picture updates, tabs, student status and
 * student deletion. Each call returns early when no view is attached, runs on the io scheduler,
 * delivers on the ui scheduler, and re-checks attachment before touching the view, since it may
 * detach while the request is in flight. Status and delete failures go to handleError with a
 * bundle and an error code, and onApiError re-runs a delete when given the delete code with that
 * bundle.
 */
class ProfilePresenterImpl<V : ProfileView> @Inject constructor(
        dataManager: DataManager,
        schedulerProvider: Schedulers.SchedulerProvider,
        compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), ProfilePresenter<V> {

    /**
     * Error codes tag failed calls for handleError; the PARAM keys name the values stored in the
     * error bundle.
     */
    companion object {
        const val API_DELETE_STUDENT = "API_DELETE_STUDENT"
        const val API_MAKE_ACTIVE_INACTIVE = "API_MAKE_ACTIVE_INACTIVE"
        const val PARAM_USER_ID = "PARAM_USER_ID"
        const val PARAM_STUDENT_ID = "PARAM_STUDENT_ID"
        const val PARAM_IS_ACTIVE = "PARAM_IS_ACTIVE"
    }

    override fun onApiError(bundle: Bundle?, errorCode: String?) {
        super.onApiError(bundle, errorCode)
        errorCode?.let {
            when (it) {
                // Re-runs deleteStudent with the user id that the delete error handler stored
                // under PARAM_USER_ID; other codes get only the base handling.
                API_DELETE_STUDENT -> bundle?.run {
                    deleteStudent(getInt(PARAM_USER_ID))
                }
                else -> Unit
            }
        }
    }

    override fun isLoggedIn(): Boolean {
        return dataManager.loginMode == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }

    override fun updateProfilePicture(url: String, userId: Int) {
        if (!isViewAttached) return
        mvpView?.showLoading()
        disposables.add(
                dataManager.updateProfilePicture(dataManager.authToken, buildImageBody(url), userId)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({
                            if (!isViewAttached) return@subscribe
                            mvpView?.hideLoading()
                            // An empty URL is treated as a removal: the stored URL is cleared and
                            // the view is told the picture was removed.
                            if (TextUtils.isEmpty(url)) {
                                saveProfilePicture("", userId)
                                mvpView?.onProfilePictureRemoved()
                            } else {
                                saveProfilePicture(url, userId)
                                mvpView?.onProfilePictureUpdated(url)
                            }
                        }, {
                            // Failures only hide the loading indicator; the view gets no error
                            // callback.
                            if (!isViewAttached) return@subscribe
                            it.printStackTrace()
                            mvpView?.hideLoading()
                        })
        )
    }

    private fun saveProfilePicture(url: String, userId: Int) {
        // The local profile URL changes only when userId matches userBaseModel.id, so editing
        // another user's picture leaves the stored URL unchanged.
        if (userId == userBaseModel.id)
            dataManager.profilePicUrl = url
    }

    private fun buildImageBody(url: String): JsonObject {
        val body = JsonObject()
        // The request body is a JSON object with a single imageUrl property.
        body.addProperty("imageUrl", url)
        return body
    }

    override fun loadTabs(userId: Int) {
        // Tabs load without a loading indicator and failures are only printed, so the view may
        // never get showTabs.
        if (!isViewAttached) return
        disposables.add(
                dataManager.getTabs(dataManager.authToken, userId)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({
                            if (!isViewAttached) return@subscribe
                            mvpView?.showTabs(it.data)
                        }, {
                            if (!isViewAttached) return@subscribe
                            it.printStackTrace()
                        })
        )

    }

    override fun toggleStudentActive(studentId: Int, isActive: Int) {
        if (!isViewAttached) return
        // -1 marks a missing id or status, and the call is dropped.
        if (studentId == -1 || isActive == -1) return
        mvpView?.showLoading()
        // Flips the status: 1 becomes 0 and 0 becomes 1.
        val newStatus = 1 - isActive
        disposables.add(
            dataManager.updateStudentStatus(dataManager.authToken, studentId, newStatus)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    mvpView?.hideLoading()
                    mvpView?.onActiveStatusChanged(newStatus)
                }, {
                    if (!isViewAttached) return@subscribe
                    mvpView?.hideLoading()
                    Bundle().apply {
                        putInt(PARAM_STUDENT_ID, studentId)
                        // The original status, not the flipped one, is stored, so the error bundle
                        // describes the request as it was asked.
                        putInt(PARAM_IS_ACTIVE, isActive)
                    }.run {
                        handleError(it as? RetrofitException, this, API_MAKE_ACTIVE_INACTIVE)
                    }
                }
                )
        )
    }

    override fun deleteStudent(userId: Int) {
        if (!isViewAttached) return
        // -1 marks a missing user id, and nothing is sent.
        if (userId == -1) return
        mvpView?.showLoading()
        disposables.add(
            dataManager.deleteStudent(dataManager.authToken, userId.toString())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    mvpView?.hideLoading()
                    mvpView?.onStudentDeleted()
                }, { e ->
                    if (!isViewAttached) return@subscribe
                    mvpView?.hideLoading()
                    val bundle = Bundle().apply {
                        putInt(PARAM_USER_ID, userId)
                    }
                    // This bundle and code are what onApiError matches to call deleteStudent again
                    // with the same id.
                    handleError(e as? RetrofitException, bundle, API_DELETE_STUDENT);

                }
                )
        )
    }

}
