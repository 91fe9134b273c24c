/*
 * Drives a one-time-code check for a mobile number or email, from sending the code to handing the
 * typed or auto-read code to the host. onCreateView reads the target from arguments and calls
 * setUp, which asks the view model to send a code; observeViewModel then stores the session id
 * from a successful response and starts a once-a-second resend countdown. A verify tap or an SMS
 * caught through Play services' SMS Retriever goes through verifyOtp to the host's
 * OtpSubmitListener along with that session id and the retry-call flag. onStart and onStop
 * register and unregister the SMS receiver and pause and resume the countdown.
 */
package co.valmera.app.ui.common.loginV2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.SmsMessage
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.bindings.OtpBinding
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.isMobileNumber
import co.valmera.app.ui.common.utils.isValidEmail
import co.valmera.app.ui.common.utils.setButtonEnabled
import co.valmera.app.ui.common.utils.shake
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class OtpFragment : BaseFragment(), LoginNavigator {
    /**
     * Implemented by the host activity; onContinue picks which of these to call from
     * retryCallPending.
     */
    interface OtpNavigationListener {
        fun onRetryViaSms()
        fun onRetryViaCall()
    }

    /**
     * Implemented by the host activity, which does the actual verification; this fragment only
     * collects the code and the session id.
     */
    interface OtpSubmitListener {
        fun submitOtp(numberOrEmail: String, otp: String?, loginType: Int, sessionId: Long, isRetryViaCall: Boolean)
    }

    private lateinit var viewModel: LoginBottomSheetActivityViewModel
    private var navigationListener: OtpNavigationListener? = null
    private var submitListener: OtpSubmitListener? = null
    private var isEmailInput = false
    private var isMobileInput = false
    private var isCountdownPaused = false
    private var numberOrEmail: String? = null
    private var smsReceiver: SMSBroadcastReceiver? = null
    /**
     * Overwritten from arguments in onCreateView; since Bundle.getInt gives 0 for a missing key,
     * absent arguments block manual entry for mobile logins.
     */
    private var manualOtpAllowed: Int = AppConstants.YesNo.YES.value
    /**
     * Fixed when the fragment is built; every call-retry branch below compares it with YES before
     * showing or using the call option.
     */
    private val isRetryViaCallEnabled: Int = AppConstants.YesNo.NO.value

    /**
     * Seconds left before the resend option shows; startResendCountdown decrements it and setting
     * it to 0 ends the countdown on its next tick.
     */
    private var resendCountdown = 16
    lateinit var otpBinding: OtpBinding
    /**
     * Passed to the host with each submission and read by onContinue to choose between call and
     * SMS retry.
     */
    private var retryCallPending = false

    // region Observable Credentials Handling
    /**
     * Reacts to credential updates by re-initialising the OTP screen
     * while the fragment is shown.
     */
    private class OtpCredentialsDelegate(
        private val fragment: OtpFragment
    ) : ObservableProperty<String?>(null) {
        /**
         * Only while the fragment is added and visible are the fields copied and setUp rerun,
         * which clears the input and sends a fresh code; a value set at other times stays in the
         * delegate only. A non-mobile value switches logInType to 1, which also skips the
         * manual-entry block in submitOtpInput.
         */
        override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
            if (fragment.isAdded && fragment.isVisible) {
                fragment.numberOrEmail = newValue
                fragment.isMobileInput = newValue.isMobileNumber()
                if (!fragment.isMobileInput) {
                    fragment.isEmailInput = newValue!!.isValidEmail()
                    fragment.logInType = 1
                }
                fragment.setUp(null)
            }
        }
    }

    /**
     * Assigning this from outside, e.g. after the user edits the number, triggers the delegate
     * above.
     */
    var receivedCredentials: String? by OtpCredentialsDelegate(this)

    // endregion

    private val otpTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            updateVerifyButtonState()
        }
    }

    private var handler: Handler? = null
    fun getHandler(): Handler? = handler
    private var runnable: Runnable? = null
    private var logInType = 0
    private var sessionId: Long = 0

    fun isRetryCallPending(): Boolean = retryCallPending

    fun setRetryCallPending(pending: Boolean) {
        retryCallPending = pending
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe casts leave a listener null when the host does not implement it, so later calls
        // through it do nothing.
        navigationListener = context as? OtpNavigationListener
        submitListener = context as? OtpSubmitListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        otpBinding = OtpBinding.inflate(inflater, container, false)
        val view = otpBinding.root
        // Injection must come first because vmFactory, used on the next line, is supplied by it.
        fragmentComponent.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[LoginBottomSheetActivityViewModel::class.java]

        // Observing before setUp matters: setUp sends the first code, and its LOADING and SUCCESS
        // states must reach the observer to start the countdown.
        observeViewModel()

        // Extract data from arguments
        arguments?.let {
            numberOrEmail = it.getString("NUMBER_OR_EMAIL")
            manualOtpAllowed = it.getInt("param_manual_otp")
            // Any value that is not a mobile number is treated as email login type 1, whether or
            // not it passes the email check.
            isMobileInput = numberOrEmail.isMobileNumber()
            if (!isMobileInput) {
                isEmailInput = numberOrEmail!!.isValidEmail()
                logInType = 1
            }
        }

        setUp(view)
        // Only a mobile login (type 0) creates the SMS receiver; onStart registers it only when it
        // exists.
        if (logInType == 0) {
            smsReceiver = SMSBroadcastReceiver()
            startSmsRetriever()
        }

        return view
    }

    override fun setUp(view: View?) {
        setupClickListeners()
        // Setup initial UI
        otpBinding.etOtp.requestFocus()
        // Clearing the text also resets the verify button through the watcher, since setUp can
        // rerun from the credentials delegate.
        otpBinding.etOtp.setText("")
        otpBinding.llVerifyOtp.setButtonEnabled(false)
        otpBinding.llVerifyOtp.setLoading(false, "Verify OTP", R.drawable.ic_lock_new)

        if (isMobileInput || (isEmailInput)) {

            // Mobile numbers get the fixed +91 prefix, matching the country code "91" sent with
            // the request below.
            val formattedText = if (isMobileInput) {
                "<font color='#000000'>+91-${numberOrEmail}</font>"
            } else {
                "<font color='#000000'>${numberOrEmail}</font>"
            }

            // The two-argument fromHtml exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpSentInfo.setText(
                    Html.fromHtml(
                        getString(
                            R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91,
                            formattedText
                        ), Html.FROM_HTML_MODE_LEGACY
                    )
                )
            } else {
                otpBinding.tvOtpSentInfo.setText(
                    Html.fromHtml(
                        getString(
                            R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91,
                            formattedText
                        )
                    )
                )
            }
            if (isMobileInput) {
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_mobile_number)
            } else {
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_email_address)
            }
        }
        numberOrEmail?.let {
            // The final false asks for an SMS code; only onRetryCallClicked passes true.
            viewModel.sendOtp(
                it,
                "91",
                organizationId,
                logInType, false
            )
        }

        // Setup text change listener for OTP
        otpBinding.etOtp.removeTextChangedListener(otpTextWatcher)
        // Removing first keeps one watcher attached when setUp runs more than once.
        otpBinding.etOtp.addTextChangedListener(otpTextWatcher)
    }

    private fun updateVerifyButtonState() {
        if (otpBinding.etOtp.text.toString().isNotEmpty()) {
            otpBinding.llVerifyOtp.setButtonEnabled(true)
        } else {
            otpBinding.llVerifyOtp.setButtonEnabled(false)
        }
    }

    private fun setupClickListeners() {
        otpBinding.tvResendOtp.setOnClickListener {
            resendOtp()
        }

        otpBinding.etOtp.setOnClickListener {
            it.requestFocus()
        }

        otpBinding.llVerifyOtp.setOnClickListener {
            submitOtpInput()
        }

        otpBinding.tvRetryViaCall.setOnClickListener {
            onRetryCallClicked()
        }
    }

    private fun submitOtpInput() {
        // Blocks typed codes only for mobile logins whose arguments disallowed manual entry; the
        // auto-filled path through fillAndVerifyOtp goes straight to verifyOtp and skips this
        // check.
        if (manualOtpAllowed == 0 && logInType == 0) {
            showErrorMessage("Manual Entry of OTP has been disabled by App owner")
            return
        }

        val enteredOtp = otpBinding.etOtp.text.toString()
        val otpLength = enteredOtp.length

        // Only an exact length of 4 is accepted; "" shows the enter-code message and "123" or
        // "12345" shows the wrong-code message.
        if (otpLength > 0 && enteredOtp.length == 4) {
            // Zeroing the counter makes the next countdown tick show the resend views and stop.
            resendCountdown = 0
            verifyOtp(enteredOtp)
        } else {
            otpBinding.tvErrorInfo.visibility = View.VISIBLE
            if (otpLength == 0) {
                otpBinding.tvErrorInfo.setText(getString(R.string.please_enter_valid_otp))
            } else {
                otpBinding.tvErrorInfo.setText(getString(R.string.wrong_otp))
            }

            otpBinding.tvErrorInfo.shake()
            otpBinding.tvResendOtp.visibility = View.GONE
            otpBinding.tvRetryViaCall.visibility = View.GONE
            otpBinding.viewRetryCallSeparator.visibility = View.GONE

            // After 2 seconds the error hides and the resend views return, but only if the
            // countdown has already reached zero.
            Handler().postDelayed({
                otpBinding.tvErrorInfo.visibility = View.GONE
                if (resendCountdown <= 0) {
                    if (isRetryViaCallEnabled == AppConstants.YesNo.YES.value) {
                        otpBinding.tvRetryViaCall.visibility = View.VISIBLE
                        otpBinding.viewRetryCallSeparator.visibility = View.VISIBLE
                    }
                    otpBinding.tvResendOtp.visibility = View.VISIBLE
                }
            }, 2000L)
        }
    }

    private fun observeViewModel() {
        viewModel.otpLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    // Without a network the resend views keep their current state and only the
                    // no-internet message shows.
                    if (!isNetworkConnected()) {
                        showMessage(R.string.no_internet_error)
                        return@observe
                    }
                    setResendViewsVisible(false)
                    showMessage(R.string.lbl_otp_generate_msg)
                }

                ResourceStatus.SUCCESS -> {
                    resource.data?.let {
                        storeSessionId(it)
                    }
                    // Each successful send restarts the countdown at 16; the isFirstAttempt
                    // arguments are false here, so the timer uses the resend text.
                    resetResendCountdown(false)
                    startResendCountdown(false)
                }

                ResourceStatus.ERROR -> {
                    onError(resource.error?.localizedMessage)
                    showMessage(R.string.otp_generate_error)
                }

                else -> {

                }
            }
        }
    }

    private fun storeSessionId(response: GenerateOtp.GenerateOtpResponse) {
        // Replaced by each successful send; verifyOtp submits whatever value was stored last, or 0
        // before any success.
        sessionId = response.sessionId
    }

    private fun verifyOtp(enteredOtp: String) {
        handler?.removeCallbacksAndMessages(null)
        hideKeyboard()
        if (isEmailInput) {
            otpBinding.llVerifyOtp.setLoading(true, "Verifying Email")
        } else {
            otpBinding.llVerifyOtp.setLoading(true, "Verifying Mobile Number")
        }
        numberOrEmail?.let { numberOrEmail ->
            if (isMobileInput) {
                // The mobile number is saved before submission so it is stored even if
                // verification then fails.
                viewModel.dataManager.saveMobileNumber(numberOrEmail)
            }

            submitListener?.submitOtp(
                numberOrEmail,
                enteredOtp,
                logInType,
                sessionId,
                isRetryCallPending()
            )
            // The button leaves its loading state after a fixed 800 ms, whatever the host's
            // verification result is.
            Handler().postDelayed({
                if (isAdded || isVisible) {
                    otpBinding.llVerifyOtp.setLoading(false, "Verify OTP", R.drawable.ic_lock_new)
                }
            }, 800L)
        }
    }

    /**
     * Decrements first, then schedules a tick 1 second later that either shows the count or, at
     * zero, shows the resend views, and reschedules itself while the count stays above zero. From
     * 16, ticks show 15 down to 1, and the sixteenth tick, about 16 seconds in, shows the resend
     * views.
     */
    private fun startResendCountdown(isFirstAttempt: Boolean) {
        resendCountdown--
        Handler().postDelayed({
            // Ticks arriving while the fragment is not added and visible stop the chain without
            // rescheduling.
            if (isAdded && isVisible) {
                if (resendCountdown <= 0) {
                    setResendViewsVisible(true)
                } else {
                    otpBinding.tvResendTimer.visibility = View.VISIBLE
                    otpBinding.tvResendTimer.setTextColor(resources.getColor(R.color.gray100))
                    if (isFirstAttempt) {
                        otpBinding.tvResendTimer.text =
                            getString(R.string.retry_via_call_in_seconds, resendCountdown.toString())
                    } else {
                        otpBinding.tvResendTimer.text =
                            getString(R.string.resend_code_in, resendCountdown.toString())
                    }
                    startResendCountdown(isFirstAttempt)
                }
            }
        }, 1000L)
    }

    private fun resetResendCountdown(isFirstAttempt: Boolean) {
        // The parameter is unused; the reset value always matches the initial 16.
        resendCountdown = 16
    }

    private fun setResendViewsVisible(isVisible: Boolean) {
        // Hiding the views leaves the timer text as it is; only showing them hides the timer.
        if (isVisible) {
            otpBinding.tvResendTimer.visibility = View.GONE
        }
        otpBinding.tvResendOtp.visibility = isVisible.toVisibility()
        if (isRetryViaCallEnabled == AppConstants.YesNo.YES.value) {
            otpBinding.tvRetryViaCall.visibility = isVisible.toVisibility()
            otpBinding.viewRetryCallSeparator.visibility = isVisible.toVisibility()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only Play services, which holds SEND_PERMISSION, can send the retrieved SMS.
        smsReceiver?.let {
            val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a receiver registered at runtime needs an explicit exported flag;
                // exported is needed because Play services sends the broadcast from another
                // process.
                requireActivity().registerReceiver(it, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                requireActivity().registerReceiver(it, filter, SmsRetriever.SEND_PERMISSION, null)
            }
        }
        if (isCountdownPaused) {
            isCountdownPaused = false
            startResendCountdown(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Mirrors the registration in onStart, so register and unregister stay paired across each
        // start/stop cycle.
        smsReceiver?.let { requireActivity().unregisterReceiver(it) }
        runnable?.let {
            handler?.removeCallbacks(it)
        }
        // Set on every stop, so the next onStart continues the countdown from its current value,
        // taking one extra decrement.
        isCountdownPaused = true
    }

    private fun resendOtp() {
        // The resend button hides at once so a second tap cannot repeat the request before a new
        // response arrives.
        otpBinding.tvResendOtp.visibility = View.GONE
        numberOrEmail?.let {
            viewModel.retryOtp(
                it,
                "91",
                organizationId,
                logInType, false
            )
        }
    }

    private fun onRetryCallClicked() {
        if (isRetryViaCallEnabled == AppConstants.YesNo.YES.value) {
            numberOrEmail?.let {
                // Same request as resendOtp except the final true, which asks for the code by
                // call.
                viewModel.retryOtp(
                    it,
                    "91",
                    organizationId,
                    logInType, true
                )
            }
        } else {
            showToast("This feature is not available")
        }
    }

    private fun fillAndVerifyOtp(otp: String) {
        // Setting the text also runs the watcher, enabling the verify button before verification
        // starts.
        otpBinding.etOtp.setText(otp)
        verifyOtp(otp)
    }

    private fun startSmsRetriever() {
        // Starts a one-shot listen through Play services; the SMS itself arrives later through
        // SMSBroadcastReceiver, and these listeners only log.
        val client = SmsRetriever.getClient(requireActivity())
        val task = client.startSmsRetriever()
        task.addOnSuccessListener(
            OnSuccessListener<Void> {
                Log.e("SMS", "success")
            }
        )
        task.addOnFailureListener(OnFailureListener { Log.d("SMS", "failure") })
    }

    override fun onContinue() {
        // retryCallPending is set from outside through setRetryCallPending.
        if (retryCallPending) {
            navigationListener?.onRetryViaCall()
        } else {
            navigationListener?.onRetryViaSms()
        }
    }

    companion object {

    }

    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The retriever gives the whole SMS only when it got one, and the OTP is its first
            // four digits in a row. A timeout, or an SMS without such digits, only prompts the
            // user to type it.
            if (intent.hasExtra(SmsRetriever.EXTRA_SMS_MESSAGE)) {
                // For a message "Your code is 48213", the regex finds "4821".
                val message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { Regex("\\d{4}").find(it)?.value }
                if (message != null) {
                    // This skips both the manual-entry and length checks in submitOtpInput.
                    fillAndVerifyOtp(message)
                    return
                }
            }
            showToast("Please enter the OTP")
        }
    }

    inner class SMSReceiver : BroadcastReceiver() {
        /**
         * Must be assigned before onReceive runs; an unset value throws when a matching message
         * arrives.
         */
        lateinit var fragment: OtpFragment
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            if (bundle != null) {
                // Reads the raw PDUs from the SMS broadcast extras and builds one SmsMessage per
                // PDU.
                val pdus = bundle["pdus"] as Array<Any?>?
                if (pdus != null) {
                    val messages = arrayOfNulls<SmsMessage>(pdus.size)

                    for (i in messages.indices) {
                        messages[i] = SmsMessage.createFromPdu(pdus[i] as ByteArray?)
                        val address = messages[i]?.originatingAddress

                        // For each message whose sender contains this marker, the first four
                        // characters of the first message's body are taken as the code and
                        // verified.
                        if (address!!.contains("CLASSP")) {
                            val otpSMS = messages[0]?.messageBody
                            var otp: String? = null
                            if (otpSMS != null) {
                                otp = otpSMS.substring(0, 4)
                            }
                            if (otp != null) {
                                fragment.fillAndVerifyOtp(otp)
                            }
                        }
                    }
                }
            }
        }
    }
}
