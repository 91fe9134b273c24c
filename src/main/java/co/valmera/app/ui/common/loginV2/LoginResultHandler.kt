/*
 * Turns OTP verification into navigation for a login screen. submitOtp calls the view model's
 * verifyOtp and observes the returned stream on the activity. Loading shows progress, errors show
 * a message, and a result either returns to the caller as an activity result or is routed through
 * handleResult. An access token opens a role-specific home screen once the view model reports a
 * logged-in session. Registration data opens onboarding and sign-up for result. The handler keeps
 * no state beyond the activity and view model passed in.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.GenericError
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.base.RetrofitError
import co.valmera.app.ui.base.SilentError
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.DeeplinkRouter

class LoginResultHandler(
        private val activity: BaseActivity,
        private val viewModel: LoginBottomSheetActivityViewModel,
) : OtpFragment.OtpSubmitListener {

    companion object {
        /** Onboarding, then sign-up, with every extra SignUpActivityV2 reads (the sign-up sheet hands the same). */
        fun signUpIntent(activity: Activity, registrationData: RegistrationData): Intent {
            val intent = Intent(activity, RevampOnBoardingActivity::class.java)
            registrationData.apply {
                intent.putExtra("param_mobile_number_or_email", enteredMobileNumberOrEmail)
                intent.putExtra("param_login_type", logInType)
                intent.putExtra("param_details", user)
                intent.putParcelableArrayListExtra("param_country", countryResponse)
                intent.putExtra("param_country_code", "IN")
                intent.putExtra("param_is_retry_via_call_enabled", isRetryViaCall)
                intent.putExtra("param_is_mobile_verification_required", isMobileVerificationRequired)
                intent.putExtra("param_session_id", sessionId)
                intent.putExtra("param_otp_token", otp)
                intent.putExtra("param_startedby_guest", isStartedByGuest)
                intent.putExtra("param_is_email_required", isEmailRequired)
                intent.putExtra("param_parent_login_available", isParentLogin)
            }
            return intent
        }
    }

    private fun handleResult(result: LoginResult) {
        when (result) {
            is LoginResult.AccessToken -> handleLoginSuccess(result)
            is LoginResult.RegistrationResult -> openSignUp(result)
        }
    }

    /**
     * Starts SubscriberUpdateService with PARAM_TYPE 4 and does not wait for it; this happens
     * before the home screen is launched.
     */
    private fun startSubscriberUpdate() {
        Intent(activity, SubscriberUpdateService::class.java).also {
            it.putExtra("PARAM_TYPE", 4)
            activity.startService(it)
        }
    }

    private fun handleLoginSuccess(token: LoginResult.AccessToken) {
        // Does nothing unless the view model already reports a logged-in session, so a token
        // without a stored session leaves the user on the current screen.
        if (!viewModel.isLoggedIn()) return
        // A failure to store the token in DeeplinkRouter is printed and ignored; login still
        // continues.
        try {
            DeeplinkRouter.setHash(token.accessToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startSubscriberUpdate()

        // Student is checked before parent; any account that is neither opens the tutor
        // HomeActivity.
        val intent = when {
            viewModel.isStudent() -> Intent(activity, StudentHomeActivity::class.java)
            viewModel.isParent() -> Intent(activity, ParentHomeActivity::class.java)
            else -> Intent(activity, HomeActivity::class.java)
        }

        // Start the home screen as a fresh task, clearing the login screens
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    private fun openSignUp(result: LoginResult.RegistrationResult) {
        val intent = signUpIntent(activity, result.registrationData)
        // The activity's onActivityResult recognises the sign-up outcome by request code 1378.
        activity.startActivityForResult(intent, 1378)
    }

    /**
     * Only GenericError and RetrofitError are shown, and only when they carry a message;
     * SilentError, null and any other Error type produce no output.
     */
    private fun handleError(error: Error?) {
        when (error) {
            is GenericError -> error.getException()?.message?.let { activity.showMessage(it) }
            is RetrofitError -> error.getRetrofitException()?.errorMessage?.let { activity.showMessage(it) }
            is SilentError -> return
        }
    }

    override fun submitOtp(contactNo: String, otp: String?, logInType: Int, sessionId: Long, returnResult: Boolean) {
        activity.hideKeyboard()
        // A zero session id or a null OTP shows a fixed error message and skips the network call
        // entirely.
        if (sessionId != 0L && otp != null) {
            viewModel.verifyOtp(contactNo, otp, logInType, sessionId, viewModel.base.orgId)
                    .observe(activity) {
                        when (it.status) {
                            ResourceStatus.SUCCESS -> {
                                activity.hideProgress()
                                // With returnResult the caller only wants the OTP and session id
                                // back: the token in it.data is ignored and no navigation happens.
                                // The result is set only if the activity is a
                                // LoginBottomSheetActivity, but the activity finishes either way.
                                if (returnResult) {
                                    val returnIntent = Intent().apply {
                                        putExtra("param_otp_token", otp)
                                        putExtra("param_session_id", sessionId)
                                    }
                                    (activity as? LoginBottomSheetActivity)?.setResult(
                                        Activity.RESULT_OK,
                                        returnIntent
                                    )
                                    activity.finish()
                                }
                                else it.data?.let { token -> handleResult(token) }
                            }
                            ResourceStatus.ERROR -> {
                                activity.hideProgress()
                                handleError(it.error)
                                // On error the caller receives RESULT_CANCELED with an empty
                                // intent. Without returnResult, any data the error resource still
                                // carries is routed exactly like a success.
                                if (returnResult) {
                                    (activity as? LoginBottomSheetActivity)?.setResult(
                                        Activity.RESULT_CANCELED,
                                        Intent()
                                    )
                                    activity.finish()
                                }
                                else it.data?.let { token -> handleResult(token) }
                            }
                            ResourceStatus.LOADING -> activity.showProgress()
                        }
                    }
        } else {
            activity.showErrorMessage("Error Occurred. Please try again after some time.")
        }
    }
}
