package co.valmera.app.ui.common.signup.bottomsheet

import android.content.Intent
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BottomSheetBaseActivityViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.base.RetrofitError
import co.valmera.app.ui.common.loginV2.LoginResult
import co.valmera.app.ui.common.loginV2.RegistrationData
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import com.google.gson.Gson

/**
 * What the sign-up sheet's host does with the sheet's answers: closing finishes it; a verified
 * number signs the guest out and its user in (the app starts again at the launcher), or opens
 * onboarding and then sign-up for a new number.
 */
class Presenter(
    private val activity: BaseActivity,
    private val viewModel: BottomSheetBaseActivityViewModel,
) : SignUpBottomSheet.BottomSheetListener {

    override fun onCloseClicked() {
        if (!activity.isFinishing) activity.finish()
    }

    /** The org's login settings the splash kept (e-mail required, parent login ...), for the new number's sign-up. */
    private fun orgSettings() = (activity.application as ValmeraApplication).appComponent.dataManager().cachedOrgSettingsJson
        ?.let { Gson().fromJson(it, OrgSettingsResponse::class.java) }

    /** Onboarding, then sign-up, with every extra SignUpActivityV2 reads, as LoginResultHandler.openSignUp hands them. */
    private fun signUpIntent(data: RegistrationData) = Intent(activity, RevampOnBoardingActivity::class.java)
        .putExtra("param_mobile_number_or_email", data.enteredMobileNumberOrEmail)
        .putExtra("param_login_type", data.logInType)
        .putExtra("param_details", data.user)
        .putParcelableArrayListExtra("param_country", data.countryResponse)
        .putExtra("param_country_code", "IN")
        .putExtra("param_is_retry_via_call_enabled", data.isRetryViaCall)
        .putExtra("param_is_mobile_verification_required", data.isMobileVerificationRequired)
        .putExtra("param_session_id", data.sessionId)
        .putExtra("param_otp_token", data.otp)
        .putExtra("param_startedby_guest", data.isStartedByGuest)
        .putExtra("param_is_email_required", data.isEmailRequired)
        .putExtra("param_parent_login_available", data.isParentLogin)

    override fun onOtpVerified(mobile: String, otpToken: String, sessionId: Long) {
        viewModel.verifyUser(mobile, otpToken, 0, sessionId, viewModel.base.orgId) { orgSettings() }
            .observe(activity) {
                when (it.status) {
                    ResourceStatus.LOADING -> activity.showProgress()
                    ResourceStatus.SUCCESS -> {
                        activity.hideProgress()
                        when (val result = it.data) {
                            is LoginResult.AccessToken -> activity.startActivity(
                                Intent(activity, KSplashActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )
                            is LoginResult.RegistrationResult -> activity.startActivity(signUpIntent(result.registrationData))
                            null -> {}
                        }
                        activity.finish()
                    }
                    ResourceStatus.ERROR -> {
                        activity.hideProgress()
                        val error = it.error
                        activity.showMessage(
                            if (error is RetrofitError) error.getRetrofitException().errorMessage
                            else error?.cause?.message ?: "Some error occurred, please try again"
                        )
                    }
                }
            }
    }
}
