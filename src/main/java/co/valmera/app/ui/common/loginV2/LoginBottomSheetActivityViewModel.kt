/*
 * Gives LoginV2ViewModel the names that the login sheet's fragments use. It adds only type
 * aliases, read-only extension properties and a getter over members the view model already has, so
 * no state is added.
 */
package co.valmera.app.ui.common.loginV2

import androidx.lifecycle.LiveData
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource

/**
 * The view model of the login sheet's fragments is the sheet's own: LoginV2ViewModel (OTP send,
 * resend, the data manager), under the names the fragments use.
 */
typealias LoginBottomSheetActivityViewModel = LoginV2ViewModel

val LoginV2ViewModel.otpLiveData: LiveData<Resource<GenerateOtp.GenerateOtpResponse>> get() = otpLiveDataPublic

/** The last signed-in user's mobile ("+91...") and e-mail, and the number last used to log in. */
class SavedCredentials(val mobile: String?, val email: String?, val lastMobile: String?)

/**
 * A new SavedCredentials is built from the data manager on every read, so it reflects the stored
 * values at that moment.
 */
val LoginV2ViewModel.savedCredentials: SavedCredentials
    get() = SavedCredentials(dataManager.getUserMobile(), dataManager.getUserEmail(), dataManager.getLastLoginIdentifier())

/** The login sheet's OTP verification and what follows it: LoginResultHandler. */
typealias OtpSubmitPresenter = LoginResultHandler

fun LoginV2ViewModel.getBase(): BaseViewModel = base
