/*
 * Builds the registration request from the sign-up form, sends it off the main thread and
 * publishes the outcome as a Resource on viewState: loading first, then success with the next
 * step, or an error. Saving sessions, showing messages and handling errors go through the
 * delegated BaseViewModel.
 */
package co.valmera.app.ui.common.signup

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseViewDelegate
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * SignUpActivityV2's registration: registers the user with the OTP they verified (v2/users/register),
 * saves the session as the login does and tells the screen to go home; an OTP the server refuses
 * sends the user back to verify their number.
 */
class SignUpViewModel(
    private val base: BaseViewModel,
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable,
) : ViewModel(), BaseViewDelegate by base {

    /**
     * The state is mutable only in here; observers get the read-only viewState.
     */
    private val state = MutableLiveData<Resource<SignUpNextStep>>()
    val viewState: LiveData<Resource<SignUpNextStep>> get() = state

    fun getBaseViewModelInstance(): BaseViewModel = base

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun login(type: Int, name: String, countryExt: String, mobile: String, email: String?, otp: String, sessionId: Long) {
        // Loading is posted before the request so the screen can show progress at once.
        state.value = Resource.loading()
        val body = JsonObject().apply {
            addProperty("type", type)
            addProperty("name", name)
            add("contact", JsonObject().apply {
                addProperty("countryExt", countryExt)
                addProperty("mobile", mobile)
                addProperty("email", email)
            })
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            addProperty("orgId", base.orgId)
            // The guest token is sent only when one is stored; otherwise the field is left out.
            dataManager.getGuestToken()?.let { addProperty("guestToken", it) }
        }
        compositeDisposable.add(
            dataManager.registerUser(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ json ->
                    val details = UserLoginDetails.parseUserDetailsV2(json)
                    // A response that parses to no user details counts as a failed login.
                    if (details == null) {
                        state.value = Resource.error(error = null)
                        base.showInfo("Error logging in !!")
                        return@subscribe
                    }
                    // Common details and tokens are saved first, then the role's own details for a
                    // tutor, student or parent; any other type saves only the common part.
                    base.saveUserLoginDetails(details)
                    base.saveTokens(details)
                    when (details) {
                        is TutorLoginDetails -> base.saveTutorLoginDetails(details)
                        is StudentLoginDetails -> base.saveStudentLoginDetails(details)
                        is ParentLoginDetails -> base.saveParentLoginDetails(details)
                    }
                    state.value = Resource.success(SignUpNextStep.OPEN_HOME)
                }, {
                    val e = it as? RetrofitException
                    // Only a 400 that the exception marks as an invalid OTP becomes a next step
                    // rather than an error, sending the screen back to verification.
                    if (e?.errorCode == 400 && e.isOtpInvalid) {
                        state.value = Resource.success(SignUpNextStep.OPEN_OTP)
                    } else {
                        state.value = Resource.error(error = null)
                        // An error that is not a RetrofitException reaches handleError as null.
                        handleError(e)
                    }
                })
        )
    }
}
