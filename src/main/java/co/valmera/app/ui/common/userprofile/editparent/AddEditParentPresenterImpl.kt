/*
 * Sends add-parent and edit-profile requests on the io scheduler and delivers results on the ui
 * scheduler, keeping each subscription in the shared composite disposable. Each request shows
 * loading first. On success it hides loading, toasts the server message and asks the view to close
 * with a result. On failure it hides loading and passes the error to handleError. A failed add
 * request packs name, mobile and student id into a Bundle under an event key, so
 * retryPendingRequest can rebuild and resend the call. Every callback returns early once the view
 * is detached.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class AddEditParentPresenterImpl<V : AddEditParentView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), AddEditParentPresenter<V> {

    /**
     * Only the add-parent event is replayed here; any other event reaches only the base
     * implementation.
     */
    override fun retryPendingRequest(bundle: Bundle?, event: String?) {
        super.retryPendingRequest(bundle, event)
        when (event) {
            API_ADD_PARENT -> {
                val name = bundle?.getString(PARAM_NAME)
                val mobile = bundle?.getString(PARAM_MOBILE)
                // When the bundle exists, getInt gives 0 for a missing key, so studentId is null
                // only when the bundle itself is null.
                val studentId = bundle?.getInt(PARAM_STUDENT_ID)
                if (name != null && mobile != null && studentId != null) {
                    addParent(name, mobile, studentId)
                }
            }
        }
    }

    override fun addParent(name: String, number: String, studentId: Int) {
        this.mvpView.showLoading()
        val obs = dataManager
                .addParent(dataManager.getAccessToken(), buildAddParentRequest(name, number), studentId)
        this.compositeDisposables.add(obs.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        { model ->
                            if (!isViewAttached) return@subscribe
                            mvpView.hideLoading()
                            mvpView.showToast(model?.message)
                            mvpView.closeWithResult()
                        }
                ) { throwable: Throwable? ->
                    if (!isViewAttached) return@subscribe
                    val bundle = Bundle()
                    bundle.putString(PARAM_NAME, name)
                    bundle.putString(PARAM_MOBILE, number)
                    bundle.putInt(PARAM_STUDENT_ID, studentId)
                    // A throwable that is not a RetrofitException reaches handleError as null. The
                    // bundle lets retryPendingRequest resend the same add call.
                    handleError(throwable as? RetrofitException, bundle, API_ADD_PARENT)
                    mvpView.hideLoading()
                })
    }

    override fun updateParent(name: String, mobileNumber: String, parentId: Int, userType: Int) {
        mvpView.showLoading()
        val obs = dataManager
                .editProfile(dataManager.getAccessToken(), buildUpdateRequest(name, mobileNumber, parentId, userType))
        dataManager.let {
            compositeDisposables.add(obs
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({ response ->
                        if (!isViewAttached) return@subscribe
                        mvpView.hideLoading()
                        mvpView.showToast(response?.message)
                        mvpView.closeWithResult()

                    }
                    ) { throwable ->
                        if (!isViewAttached) return@subscribe
                        mvpView.hideLoading()

                        val bundle = Bundle()
                        bundle.apply {
                            putString(PARAM_NAME,name)
                            putInt(PARAM_USER_ID,parentId)
                            putInt(PARAM_USER_TYPE,userType)
                        }
                        // No bundle is passed for this event, and retryPendingRequest has no
                        // branch for it, so an update is not rebuilt from saved parameters.
                        handleError(throwable as? RetrofitException, null, PATH_EDIT_PROFILE)
                    })
        }
    }

    /**
     * The name keeps only letters, digits and spaces and is then trimmed, e.g. "Jo-Ann " becomes
     * "JoAnn".
     */
    private fun buildAddParentRequest(name: String, number: String): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("name", name.replace("[^a-zA-Z0-9 ]".toRegex(), "").trim { it <= ' ' })

        // Regex replacement that keeps only the digits
        var phoneNo = number.replace("[^0-9]".toRegex(), "").trim()
        // With fewer than 10 digits the body holds only the name, with neither mobile nor
        // countryCode.
        if (phoneNo.length < 10) return jsonObject
        phoneNo = DateUtils.getFormattedNumber(phoneNo, "")

        // Examples: "919876543210" becomes "9876543210", and "09876543210" becomes "9876543210".
        if (phoneNo.length == 12 && phoneNo.startsWith("91"))
            phoneNo = phoneNo.substring(2)

        if (phoneNo.length == 11 && phoneNo.startsWith("0"))
            phoneNo = phoneNo.substring(1)

        jsonObject.apply {
            // Mobile is added only when exactly 10 digits remain, while countryCode is added
            // whenever the length check passed. A 13-digit number therefore yields countryCode
            // without a mobile.
            if (phoneNo.length == 10)
                addProperty("mobile", phoneNo)
            addProperty("countryCode", mvpView.getCountryCode())
        }

        return jsonObject
    }


    /**
     * The name goes in as typed, without the character stripping applied to add requests.
     */
    private fun buildUpdateRequest(name: String, mobileNumber: String, parentId: Int, userType: Int): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.apply {
            addProperty("name", name)
            addProperty("userId", parentId)
            addProperty("type", userType)
        }
        return jsonObject
    }

    /**
     * Keys for the retry bundles and the event names passed to handleError; PARAM_NAME and the
     * event key must match between the error handler and retryPendingRequest.
     */
    companion object {
        private const val PARAM_NAME = "param_name"
        private const val PARAM_MOBILE = "param_mobile"
        private const val PARAM_STUDENT_ID = "param_student_id"
        private const val PARAM_USER_ID = "param_user_id"
        private const val PARAM_USER_TYPE = "param_user_type"
        private const val API_ADD_PARENT = "Add_Parent_Contacts_API"
        private const val PATH_EDIT_PROFILE = "Edit_Profile_API"
    }

}
