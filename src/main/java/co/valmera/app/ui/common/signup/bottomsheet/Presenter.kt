/*
 * Listens to the sign-up bottom sheet for its host activity. A verified OTP starts the view
 * model's user check, and the LiveData it returns drives the host's progress, navigation and
 * messages. The host is finished after any successful answer, while an error keeps it open with a
 * message.
 */
package co.valmera.app.ui.common.signup.bottomsheet

import android.content.Intent
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BottomSheetBaseActivityViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.base.RetrofitError
import co.valmera.app.ui.common.loginV2.LoginResult
import co.valmera.app.ui.common.loginV2.LoginResultHandler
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
        // The check keeps finish from being called again on an activity that is already finishing.
        if (!activity.isFinishing) activity.finish()
    }

    /** The org's login settings the splash kept (e-mail required, parent login ...), for the new number's sign-up. */
    private fun orgSettings() = (activity.application as ValmeraApplication).appComponent.dataManager().cachedOrgSettingsJson
        ?.let { Gson().fromJson(it, OrgSettingsResponse::class.java) }

    override fun onOtpVerified(mobile: String, otpToken: String, sessionId: Long) {
        // The org settings are passed as a function, so the cached JSON is parsed only when the
        // view model calls it.
        viewModel.verifyUser(mobile, otpToken, 0, sessionId, viewModel.base.orgId) { orgSettings() }
            .observe(activity) {
                when (it.status) {
                    ResourceStatus.LOADING -> activity.showProgress()
                    ResourceStatus.SUCCESS -> {
                        activity.hideProgress()
                        // An AccessToken result restarts at the splash with NEW_TASK and
                        // CLEAR_TASK, which wipe the back stack. A RegistrationResult opens
                        // sign-up with its registration data. No data opens nothing, and the host
                        // still finishes below.
                        when (val result = it.data) {
                            is LoginResult.AccessToken -> activity.startActivity(
                                Intent(activity, KSplashActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )
                            is LoginResult.RegistrationResult -> activity.startActivity(LoginResultHandler.signUpIntent(activity, result.registrationData))
                            null -> {}
                        }
                        activity.finish()
                    }
                    ResourceStatus.ERROR -> {
                        activity.hideProgress()
                        val error = it.error
                        // The message comes from the server error for a RetrofitError, otherwise
                        // from the error's cause, otherwise a fixed fallback text.
                        activity.showMessage(
                            if (error is RetrofitError) error.getRetrofitException().errorMessage
                            else error?.cause?.message ?: "Some error occurred, please try again"
                        )
                    }
                }
            }
    }
}
