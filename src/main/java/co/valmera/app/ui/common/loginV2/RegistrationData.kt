/*
 * Carries the verified contact, OTP session and sign-up flags from login into sign-up;
 * signUpIntent copies each field into an intent extra. countryResponse and user default to empty
 * instances rather than null.
 */
package co.valmera.app.ui.common.loginV2

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.signups.CountryResponse

data class RegistrationData(
        val enteredMobileNumberOrEmail: String,
        val otp: String,
        val sessionId: Long,
        val isEmailRequired: Int,
        val isParentLogin: Int,
        val logInType: Int,
        val isRetryViaCall: Int,
        val isMobileVerificationRequired: Int,
        val isStartedByGuest: Int,
        var countryResponse: ArrayList<CountryResponse>? = arrayListOf(),
        var user: UserBaseModel? = UserBaseModel(),
)
