/*
 * Verifies an OTP typed for a mobile number or email and reports the outcome through one LiveData
 * as loading, success or error. verifyUser builds a JSON request, runs it as a blocking call on
 * the IO dispatcher, and parses the body into user details. It then takes one of two paths: it
 * stores login details and tokens for a signed-up user, or it returns registration data for a
 * sign-up step. Before either success, silentLogOutGuest deregisters the device and logs out the
 * current session, and if that fails a connection error is reported instead. onFailure maps every
 * failure onto the same LiveData on the main thread.
 */
package co.valmera.app.ui.base

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.loginV2.LoginResult
import co.valmera.app.ui.common.loginV2.RegistrationData
import co.valmera.app.ui.common.utils.isFalse
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.toException
import co.valmera.app.utils.AppConstants.UserRole
import co.valmera.app.utils.AppConstants.YesNo
import com.google.gson.JsonObject
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Delegates BaseViewDelegate members to the injected base, so calls such as performLogout below
 * run on that instance.
 */
class BottomSheetBaseActivityViewModel @Inject constructor(val base: BaseViewModel,
                                                           private val application: Application,
                                                           private val dataManager: DataManager
) : ViewModel(),
    BaseViewDelegate by base {

    private val loginErrorMessage = "Error while logging in, please try again"
    private val loginErrorMessageWithPeriod = "Error while logging in, please try again."
    private val connectionErrorMessage = "Error connecting, please try again"
    private val genericErrorMessage = "Some error occurred, please try again"

    /**
     * One instance is shared by every verifyUser call and returned each time, so observers of an
     * earlier call also receive later results.
     */
    private val userLiveData = MutableLiveData<Resource<LoginResult>>()
    fun getTotalStudents(): String {
        return dataManager.totalStudents
    }


    fun verifyUser(
        enteredMobileNumberOrEmail: String,
        otp: String, loginType: Int,
        sessionId: Long,
        orgId: Int,
        dataProvider: () -> OrgSettingsResponse?
    ): LiveData<Resource<LoginResult>> {
        // This write happens on the calling thread before the coroutine starts, so verifyUser must
        // be called on the main thread, as LiveData.value requires.
        userLiveData.value = Resource.loading(null)

        // Built on first use; org settings missing from the provider count as "no"
        val registrationData = lazy {
            // dataProvider is invoked once per flag, and the final flag is always YesNo.YES.
            RegistrationData(
                enteredMobileNumberOrEmail,
                otp,
                sessionId,
                dataProvider()?.data?.isEmailRequired ?: YesNo.NO.value,
                dataProvider()?.data?.isParentLoginAvailable ?: YesNo.NO.value,
                loginType,
                dataProvider()?.data?.isRetryViaCallEnabled ?: YesNo.NO.value,
                dataProvider()?.data?.isMobileVerificationRequired ?: YesNo.NO.value,
                YesNo.YES.value
            )
        }

        // The IO dispatcher is needed because execute() blocks, and every LiveData write inside
        // switches back to Main through withContext or onFailure.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val verifyParams = buildVerifyParams(enteredMobileNumberOrEmail, otp, loginType, sessionId, orgId)

                val response = dataManager.verifyUser(verifyParams)
                    .execute()

                val body = response.body()

                if (response.isSuccessful && body != null) {
                    // If the body cannot be parsed into a user, the coroutine ends with the plain
                    // login error, and return@launch keeps the branches below from running.
                    val userData = UserLoginDetails.parseUser(body) ?: run {
                        onFailure(Exception(loginErrorMessage), registrationData.value)
                        return@launch
                    }
                    // Reading registrationData.value forces the lazy construction here, so the org
                    // settings are read only after the network call has returned.
                    registrationData.value.user = userData
                    // The country list is optional, and when it is absent countryResponse keeps
                    // whatever value RegistrationData gives it.
                    UserLoginDetails.parseCountryList(body)?.let { registrationData.value.countryResponse = it }

                    when {
                        // An existing, signed-up user gets a full login, an existing user who has
                        // not signed up gets registration data, and an unknown user also gets
                        // registration data. If signedUp passes neither isTrue nor isFalse, no
                        // branch sets a result and the LiveData stays at loading.
                        userData.exists.isTrue() -> {
                            if (userData.signedUp.isTrue()) {
                                val userDetails = UserLoginDetails.parseUserDetailsV2(body) ?: run {
                                    onFailure(Exception(loginErrorMessageWithPeriod), registrationData.value)
                                    return@launch
                                }

                                // This runs before anything is saved, because the logout removes
                                // the access token held at that moment.
                                if (silentLogOutGuest()) {
                                    saveUserLoginDetails(userDetails)
                                     saveTokens(userDetails)
                                     // The cast follows the type string, so a user type outside
                                     // these three saves only the common details and tokens.
                                     when (userDetails.user.type) {
                                        UserRole.TUTOR.value -> saveTutorLoginDetails(userDetails as TutorLoginDetails)
                                        UserRole.STUDENT.value -> saveStudentLoginDetails(userDetails as StudentLoginDetails)
                                        UserRole.PARENT.value -> saveParentLoginDetails(userDetails as ParentLoginDetails)
                                    }

                                    withContext(Dispatchers.Main) {
                                        // The success value is null when no access token is stored
                                        // after saving.
                                        userLiveData.value = Resource.success(dataManager.accessToken?.let {
                                            LoginResult.AccessToken(it)
                                        })
                                    }
                                } else onFailure(Exception(connectionErrorMessage), registrationData.value)
                            } else if (userData.signedUp.isFalse()) {
                                if (silentLogOutGuest()) {
                                    withContext(Dispatchers.Main) {
                                        userLiveData.value = Resource.success(
                                            LoginResult.RegistrationResult(
                                                registrationData.value
                                            )
                                        )
                                    }
                                } else onFailure(Exception(connectionErrorMessage), registrationData.value)
                            }
                        }
                        else -> {
                            if (silentLogOutGuest())
                                withContext(Dispatchers.Main) {userLiveData.value = Resource.success(
                                    LoginResult.RegistrationResult(registrationData.value))}
                            else onFailure(Exception(connectionErrorMessage), registrationData.value)
                        }
                    }
                } else {
                    // A non-2xx response or an empty body is turned into an exception, so
                    // onFailure can check whether it is a RetrofitException and read its code.
                    val responseException = response.toException()
                    onFailure(responseException, registrationData.value)
                    Timber.e(response.toException())
                }
            } catch (exception: Exception) {
                Timber.e(exception)
                // Any thrown exception, including parse and cast failures, is replaced by a
                // generic one, so onFailure takes its non-Retrofit branch and the original is only
                // logged.
                onFailure(Exception(genericErrorMessage), registrationData.value)
            }
        }

        return userLiveData
    }




    /**
     * Only a RetrofitException with code 404 attempts a logout. When that logout succeeds, the
     * error also carries a RegistrationResult, so the UI still has the registration data. Every
     * other Retrofit error goes through base.handleError, and the resulting ApiError carries no
     * data.
     */
    private suspend fun onFailure(failure: Exception, registrationData: RegistrationData) = withContext(Dispatchers.Main) {
        if (failure !is RetrofitException) {
            userLiveData.value = Resource.error(UnexpectedError(failure), null)
        } else if (failure.errorCode == 404) {
            // The logout makes a network call, so it moves back to IO even though onFailure runs
            // on Main.
            val shouldShowError = withContext(Dispatchers.IO) {
                silentLogOutGuest()
            }
            if (shouldShowError) {
                userLiveData.value = Resource.error(UnverifiedUserError(failure), LoginResult.RegistrationResult(registrationData))
            }
            else {
                base.handleError(failure)
                userLiveData.value = Resource.error(ApiError(failure), null)
            }
        } else {
            base.handleError(failure)
            userLiveData.value = Resource.error(ApiError(failure), null)
        }
    }


    // Deregisters this device and logs the current session out locally; true only on success
    private suspend fun silentLogOutGuest() : Boolean = withContext(Dispatchers.IO){
        return@withContext try {
            val token = dataManager.accessToken
            // The current access token is read before the call, and the same token is removed
            // after a successful deregistration.
            val response = dataManager.deregisterDevice(token, base.buildDeviceTokenBody(dataManager.deviceToken, false)).execute()
            if (response.isSuccessful) {
                (application as? ValmeraApplication)?.getChatHelper()?.disconnect()
                performLogout(false, false)
                dataManager.removeAccessToken(token)
                true
            } else {
                Timber.e(Exception("Device de-registration failed:\n${response.raw().request.url}"))
                false
            }
        } catch (exception: Exception) {
            // Any exception yields false, so callers report a connection error rather than
            // crashing.
            Timber.e(exception)
            false
        }
    }

    private fun buildVerifyParams(
        enteredMobileNumberOrEmail: String,
        otp: String,
        loginType: Int,
        sessionId: Long,
        orgId: Int
    ): JsonObject = JsonObject().apply {
        addProperty("otp", otp)
        addProperty("sessionId", sessionId)
        addProperty("orgId", orgId)
        if (loginType == 0) {
            addProperty("countryExt", "91")
            addProperty("mobile", enteredMobileNumberOrEmail)
        } else {
            addProperty("email", enteredMobileNumberOrEmail)
        }
    }
}
