/*
 * Shows a login sheet that takes either a mobile number (loginType 0) or an email address
 * (loginType 1) and passes valid input to the host activity through LoginCallback. newInstance
 * packs org settings into the arguments, and setupViews reads them back before configuring the
 * input field, the terms link and the proceed button. loginType is the shared state:
 * updateInputForType reconfigures the field for it, the switch links flip it between 0 and 1, and
 * submitLogin validates against it. Assigning prefilledCredentials while the sheet is visible
 * fills the field and can submit it at once.
 */
package co.valmera.app.ui.common.loginV2

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.databinding.LoginBottomSheetBinding
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LoginBottomSheetFragment : BaseFragment(), LoginNavigator {

    private var viewModel: LoginBottomSheetActivityViewModel? = null
    lateinit var binding : LoginBottomSheetBinding

    /**
     * Null when the host activity does not implement LoginCallback, in which case submissions and
     * retry requests are dropped by the safe calls.
     */
    private var listener: LoginCallback? = null

    /**
     * 0 means mobile entry and 1 means email; the switch links compute 1 - loginType, so they only
     * toggle cleanly between these two values.
     */
    private var loginType: Int = 0
    /**
     * When ViewUtils.isEnabled reports this as not enabled, updateHintText adds a clickable link
     * that switches to the other input type.
     */
    private var toShowAlternateOption: Int =  AppConstants.YesNo.NO.value
    private var isRetryViaCallEnabled: Int =  AppConstants.YesNo.NO.value
    private var isMobileVerificationRequired: Int =  AppConstants.YesNo.NO.value
    private var countryCode: String = "IN"
    /**
     * Every assignment runs afterChange below; the initial pair carries null text, so it never
     * changes the views.
     */
    var prefilledCredentials: Pair<Int, String?> by PrefilledCredentialsObserver(Pair(100, null), this)

    // Applies credentials handed in while the fragment is shown
    private class PrefilledCredentialsObserver(initialValue : Pair<Int, String?>, val fragment: LoginBottomSheetFragment) : ObservableProperty<Pair<Int, String?>>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Pair<Int, String?>, newValue: Pair<Int, String?>) {
            // Values assigned before the sheet is added and visible are only stored, never
            // applied, which also keeps binding from being touched before onCreateView has set it.
            if (!fragment.isAdded || !fragment.isVisible || !ViewUtils.isNotNullOrEmpty(newValue.second)) return
            // Mobile is checked first, so text valid as both a mobile number and an email takes
            // this branch; a first element of 100 then fires the proceed click, which runs
            // submitLogin.
            if (ViewUtils.isValidMobile(newValue.second!!)) {
                fragment.binding.etInput.setText(newValue.second)
                if(newValue.first == 100) {
                    fragment.binding.btnProceed.callOnClick()
                }
            } else if (ViewUtils.isValidEmail(newValue.second!!)) {
                fragment.binding.countryCodeLayout.visibility = View.GONE
                fragment.binding.divider.visibility = View.GONE
                fragment.binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
                fragment.binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                fragment.binding.etInput.hint = fragment.getString(R.string.email_id_hint)
                // The text is set before updateInputForType(1) runs; that branch does not clear
                // the field, so the email survives, whereas type 0 would wipe it.
                fragment.binding.etInput.setText(newValue.second)
                fragment.loginType = 1
                fragment.updateInputForType(fragment.loginType)

                if(newValue.first == 100) {
                    fragment.binding.btnProceed.callOnClick()
                }
            } else if (newValue.second == "GUEST") {
                fragment.binding.tvTitle.text = "Sign up to unlock"
            } else if (fragment.loginType.toString() != newValue.second) {
                fragment.loginType = 1
                fragment.updateInputForType(fragment.loginType)
            }
        }
    }

    interface LoginCallback {
        fun onRetryViaCall()
        fun onCredentialsSubmitted(credentials: String)
    }

    companion object {
        /**
         * Each setting goes into the arguments under its own key. setupViews reads back only the
         * type and flag values, and getInt yields 0 for a missing key, so a missing type means
         * mobile.
         */
        fun newInstance(orgSettings: OrgSettingsResponse.OrgSettings, prefilledCredentials : String? = null): LoginBottomSheetFragment {
            val bundle = Bundle().apply {
                putInt("param_to_show_alternate_options", orgSettings.toShowAlternateOption)
                putInt("param_guest_login_enabled", orgSettings.guestLoginEnabled)
                putInt("param_is_parent_login_available", orgSettings.isParentLoginAvailable)
                putInt("param_login_type", orgSettings.loginType)
                putInt("param_is_retry_via_call_enabled", orgSettings.isRetryViaCallEnabled)
                putInt("param_is_mobile_verification_required", orgSettings.isMobileVerificationRequired)
                putString("param_country_code", orgSettings.deviceCountry)
                putString("param_prefilled_credentials", prefilledCredentials)
            }

            return LoginBottomSheetFragment().apply {
                arguments = bundle
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoginBottomSheetBinding.inflate(inflater, container, false)
        val view = binding.root
        // Injection must come before ViewModelProvider because it supplies vmFactory.
        getComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[LoginBottomSheetActivityViewModel::class.java]
        listener = activity as? LoginCallback
        setupViews(view)
        return view
    }

    override fun setupViews(view: View) {
        arguments?.apply {
            // These must be read before the setup calls, because updateInputForType and
            // updateHintText depend on loginType and toShowAlternateOption.
            toShowAlternateOption = getInt("param_to_show_alternate_options")
            isRetryViaCallEnabled = getInt("param_is_retry_via_call_enabled")
            isMobileVerificationRequired = getInt("param_is_mobile_verification_required")
            loginType = getInt("param_login_type")
        }

        setupLoginInput()
        setupTermsText()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.btnProceed.setOnClickListener {
            submitLogin()
        }
    }

    private fun setupLoginInput() {
        binding.tvTitle.text = getString(R.string.login_or_signup)
        // The button starts disabled; afterTextChanged enables it once the field holds any text.
        binding.btnProceed.setButtonEnabled(false)
        binding.btnProceed.setContent(false, getString(R.string.proceed_securely), R.drawable.ic_lock_new)

        updateInputForType(loginType)
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Removing '+' with setText re-enters this watcher, but the second pass finds no
                // '+' and stops.
                if(s?.contains("+") == true)
                    binding.etInput.setText(s.toString().replace("+", ""))
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
    }

    /**
     * Only emptiness is checked here. Format validation waits for submitLogin, and any non-empty
     * text also hides an earlier error.
     */
    private fun updateSubmitButton() {
        val text = binding.etInput.text.toString()
        if (text.length > 0) {
            binding.tvErrorInfo.visibility = View.GONE
            binding.btnProceed.setButtonEnabled(true)
        } else {
            binding.btnProceed.setButtonEnabled(false)
        }
    }

    private fun setupTermsText() {
        val spannableString = SpannableString(getString(R.string.str_terms_and_conditions_new))

        // The clickable range runs from offset 32 to the end of the string, so the resource text
        // must be at least 32 characters long or setSpan throws.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ErrorLogger.openUrl(requireContext(), "https://learnhub.example/termsOfUse.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorAccent)
            }
        }, 32, getString(R.string.str_terms_and_conditions_new).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvTerms.text = spannableString
        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight stops a tap from painting a coloured box.
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTerms.highlightColor = Color.TRANSPARENT
    }


    /**
     * Type 0 clears the field, limits it to 10 digits, uses the phone keyboard and shows the
     * country code and divider. Any other value keeps the text, allows 50 characters, uses email
     * input and hides them.
     */
    private fun updateInputForType(loginType: Int) {
        binding.countryCodeLayout.visibility =
            ViewUtils.toVisibility(loginType == 0)

        binding.divider.visibility = ViewUtils.toVisibility(loginType == 0)

        if (loginType == 0) {
            binding.etInput.setText("")
            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(10))
            binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
            binding.etInput.keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789")
            binding.etInput.hint = getString(R.string.label_mobile_number_hint)
            updateHintText(loginType)

        } else {
            updateHintText(loginType)
            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
            binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.etInput.hint = getString(R.string.email_id_hint)


        }
    }

    private fun updateHintText(loginType: Int) {
        // The tvSwitchLoginType text is built either as a span with a link to the other mode or as
        // plain text; only the span case is assigned after this expression.
        val switchSpan = if (loginType == 0) {
            if(!ViewUtils.isEnabled(toShowAlternateOption)) {
                val hintText = SpannableString(getString(R.string.please_enter_your_mobile_number))
                makeSwitchToEmailSpan(hintText)
            } else {
                binding.tvSwitchLoginType.text = getString(R.string.enter_your_mobile_number)
                null
            }
        } else {
            if(!ViewUtils.isEnabled(toShowAlternateOption)) {
                val hintText = SpannableString(getString(R.string.please_enter_your_email_address))
                makeSwitchToMobileSpan(hintText)
            } else {
                binding.tvSwitchLoginType.text = getString(R.string.enter_your_email_address)
                null
            }
        }
        if (switchSpan != null) {
            binding.tvSwitchLoginType.text = switchSpan
        }
        binding.tvSwitchLoginType.movementMethod = LinkMovementMethod.getInstance()
        binding.tvSwitchLoginType.highlightColor = Color.TRANSPARENT

    }

    /**
     * The link covers offset 35 to the end of the string, so the resource needs at least 35
     * characters. Tapping it flips loginType from 1 to 0, and updateInputForType then clears the
     * field, reapplies phone settings and rebuilds this hint with the email link.
     */
    private fun makeSwitchToMobileSpan(hintText: SpannableString): SpannableString {
        hintText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                binding.countryCodeLayout.visibility = View.VISIBLE
                binding.divider.visibility = View.VISIBLE
                binding.tvErrorInfo.visibility = View.GONE


                binding.etInput.filters = arrayOf(InputFilter.LengthFilter(10))
                binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
                binding.etInput.keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789")
                binding.etInput.hint = getString(R.string.label_mobile_number_hint)
                loginType = 1 -loginType
                updateInputForType(loginType)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorAccent)
            }
        }, 35, hintText.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return hintText
    }

    /**
     * This is the mirror of the mobile link. A tap flips loginType from 0 to 1 and, through
     * updateInputForType and updateHintText, rebuilds the hint with a link back to mobile.
     */
    private fun makeSwitchToEmailSpan(hintText: SpannableString): SpannableString {
        hintText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                binding.tvErrorInfo.visibility = View.GONE
                binding.countryCodeLayout.visibility = View.GONE
                binding.divider.visibility = View.GONE
                binding.etInput.setText("")

                binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
                binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                binding.etInput.hint = getString(R.string.label_email_id_hint)
                loginType = 1 -loginType
                updateInputForType(loginType)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.colorAccent)
            }
        }, 35, hintText.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return hintText
    }

    private fun submitLogin() {
        // Connectivity is checked before any validation, so an offline tap only shows a message
        // and keeps the typed text.
        if (!isInternetAvailable()) {
            showMessage(R.string.no_internet_error_on_login_page)
            return
        }

        val value =binding.etInput.text.toString()

        // Only type 1 is validated as email; every other value is checked as a mobile number.
        // Invalid input shows and shakes tvErrorInfo instead of calling the listener.
        if (loginType == 1) {
            if (ViewUtils.isValidEmail(value)) {
                listener?.onCredentialsSubmitted(value)
            } else {
                binding.tvErrorInfo.visibility = View.VISIBLE
                binding.tvErrorInfo.text = getString(R.string.invalid_error_info)
                ViewUtils.shakeView(binding.tvErrorInfo)
            }
        } else if (ViewUtils.isValidMobile(value)) {
            listener?.onCredentialsSubmitted(value)
        } else {
            binding.tvErrorInfo.visibility = View.VISIBLE
            binding.tvErrorInfo.text = getString(R.string.invalid_mobile_info)
            ViewUtils.shakeView(binding.tvErrorInfo)
        }
    }

    /**
     * Handles the LoginNavigator continue event by asking the host to retry through a call.
     */
    override fun onContinue() {
        listener?.onRetryViaCall()
    }

}
