/*
 * Reads the target, the login type and the call-retry flag from the intent, sends the first OTP
 * through LoginV2ViewModel and observes its OTP LiveData. Each success stores the session id. The
 * two resend paths repeat the same arguments and differ only in the final flag. Verify checks only
 * that a code was typed, then returns it with the session id as RESULT_OK.
 */
package co.valmera.app.ui.common.otp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginV2ViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R

/**
 * Verifies a number for the sign-up sheet: sends an OTP to param_mobile_number_or_email (resend by
 * SMS, or by call where param_is_retry_via_call_enabled), takes the code the user types and returns
 * it with its session (param_otp_token, param_session_id); the caller verifies them.
 */
class OtpActivity : BaseActivity() {

    private lateinit var viewModel: LoginV2ViewModel
    /**
     * Stays 0 until a send succeeds; a success without data also gives 0.
     */
    private var sessionId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        viewModel = ViewModelProvider(this, vmFactory)[LoginV2ViewModel::class.java]
        val numberOrEmail = intent.getStringExtra("param_mobile_number_or_email") ?: ""
        val loginType = intent.getIntExtra("PARAM_LOGIN_TYPE", 0)
        // Only the YES value turns the call option on; a missing extra defaults to NO.
        val byCall = intent.getIntExtra("param_is_retry_via_call_enabled", AppConstants.YesNo.NO.value) == AppConstants.YesNo.YES.value
        val otpInput = findViewById<EditText>(R.id.etOtp)
        val verify = findViewById<Button>(R.id.btnVerifyOtp)
        findViewById<TextView>(R.id.tvOtpTitle).text = getString(R.string.otp_sent_to, numberOrEmail)
        findViewById<TextView>(R.id.tvRetryCall).visibility = if (byCall) View.VISIBLE else View.GONE

        viewModel.otpLiveDataPublic.observe(this) {
            // Any loading or error state disables verify, so the button is off while a resend is
            // in progress.
            verify.isEnabled = it.status == ResourceStatus.SUCCESS
            if (it.status == ResourceStatus.SUCCESS) sessionId = it.data?.sessionId ?: 0L
        }
        // The first send uses false as the last argument, as does the resend below; only the call
        // option passes true.
        viewModel.sendOtp(numberOrEmail, "91", viewModel.base.orgId, loginType, false)
        findViewById<TextView>(R.id.tvResendOtp).setOnClickListener {
            viewModel.retryOtp(numberOrEmail, "91", viewModel.base.orgId, loginType, false)
        }
        findViewById<TextView>(R.id.tvRetryCall).setOnClickListener {
            viewModel.retryOtp(numberOrEmail, "91", viewModel.base.orgId, loginType, true)
        }
        verify.setOnClickListener {
            // The input is trimmed, so a code of only spaces counts as empty.
            val otp = otpInput.text.toString().trim()
            if (otp.isEmpty()) {
                otpInput.error = getString(R.string.otp_required)
                return@setOnClickListener
            }
            // Only emptiness is checked here; length and digits are left to the caller, which
            // receives the code exactly as typed.
            setResult(Activity.RESULT_OK, Intent()
                .putExtra("param_otp_token", otp)
                .putExtra("param_session_id", sessionId))
            finish()
        }
    }

    override fun getBaseViewModel(): BaseViewModel = viewModel.base
}
