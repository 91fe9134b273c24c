/*
 * Collects a new user's name plus either a mobile number or an email after an earlier login step,
 * then registers them through SignUpViewModel. onCreate reads the identifier, OTP token, session
 * id, country data and flags from the launching intent, and closes at once if a required one is
 * missing. setupViews then shapes the form for the login type and prefills and locks known fields.
 * Text watchers keep the submit button in step with the fields, and onSubmitClicked validates,
 * then either calls submitLogin or opens OTP verification, whose result re-enters through
 * onActivityResult. The view model's state drives the progress bar, the button and the final move
 * to a home screen.
 */
package co.valmera.app.ui.common.signup

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.bindings.ActivitySignupV2Binding
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.analytics.tracker.AnalyticsTracker
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.signup.bottomsheet.CountrySelectionBottomSheet
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import java.util.Locale

class SignUpActivityV2: BaseActivity(), CountrySelectionBottomSheet.OnCountrySelectedListener {

    private lateinit var binding: ActivitySignupV2Binding

    private lateinit var viewModel: SignUpViewModel
    /**
     * The identifier from the earlier step: submitLogin sends it as the mobile when logInType is 0
     * and as the email otherwise.
     */
    private var enteredMobileNumberOrEmail: String? = null
    // 0: the user came in with a mobile number, 1: with an email
    private var logInType = 0
    /**
     * sessionId and otp come from the intent, are replaced by the OTP screen's result, and are
     * forwarded by submitLogin to the login call.
     */
    private var sessionId: Long = 0
    private var user: UserBaseModel? = null
    private var otp = ""
    /**
     * Code from the intent that getDefaultCountry matches, ignoring case, against each country's
     * courtryCode.
     */
    private var countryCode = "IN"
    private var isRetryViaCallEnabled = AppConstants.YesNo.NO.value
    private var isMobileVerificationRequired = AppConstants.YesNo.NO.value
    private var startedByGuest = AppConstants.YesNo.NO.value
    /**
     * True only for a mobile login whose country has not been changed; onSubmitClicked then
     * submits without opening OTP verification.
     */
    private var skipVerification = false
    private var emailRequired = false
    private var parentLoginAvailable = false
    private var selectedCountry: CountryResponse? = null
    private var countryList: ArrayList<CountryResponse>? = null
    /**
     * Set after the first tap on a prefilled name, so the explanatory message appears only once
     * per activity instance.
     */
    private var nameLocked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signup_v2)
        intent?.let {
            // Any missing string or parcelable extra, or a session id of 0, ends the activity
            // before the view model and listeners are set up. Later code can therefore rely on
            // these values being present.
            if (it.getStringExtra("param_mobile_number_or_email") == null || it.getParcelableExtra<Parcelable>(
                    "param_details"
                ) == null || it.getStringExtra("param_otp_token") == null || it.getStringExtra(
                    "param_country_code"
                ) == null || it.getLongExtra("param_session_id", 0) == 0L
            ) {
                finish()
                return
            }
            enteredMobileNumberOrEmail = it.getStringExtra("param_mobile_number_or_email")
            logInType = it.getIntExtra("param_login_type", 0)
            if (logInType == 0) {
                skipVerification = true
            }
            user = it.getParcelableExtra("param_details") as UserBaseModel?
            sessionId = it.getLongExtra("param_session_id", 0)
            otp = it.getStringExtra("param_otp_token") ?: ""
            countryCode = it.getStringExtra("param_country_code") ?: "IN"
            // When these extras are absent the default is YES, unlike the NO used by the field
            // initializers.
            isMobileVerificationRequired = it.getIntExtra(
                "param_is_mobile_verification_required",
                AppConstants.YesNo.YES.value
            )
            isRetryViaCallEnabled = it.getIntExtra(
                "param_is_retry_via_call_enabled", AppConstants.YesNo.YES.value
            )
            // setupViews runs after this, so getDefaultCountry searches the grouped list.
            it.getParcelableArrayListExtra<CountryResponse>("param_country")?.let {
                countryList = groupCountries(it)
            }

            startedByGuest = it.getIntExtra("param_startedby_guest", AppConstants.YesNo.NO.value)
            emailRequired = it.getIntExtra(
                "param_is_email_required",
                AppConstants.YesNo.NO.value
            ) == AppConstants.YesNo.YES.value

            parentLoginAvailable = it.getIntExtra(
                "param_parent_login_available",
                AppConstants.YesNo.NO.value
            ) == AppConstants.YesNo.YES.value
        }
        initViewModel()
        setupViews()
    }

    override fun getBaseViewModel(): BaseViewModel {
        return viewModel.getBaseViewModelInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1354 is the request code used by openOtpVerification. A successful result carries a
        // fresh OTP token and session id, and registration is submitted straight away. A missing
        // data intent leaves an empty token and session id 0.
        if (requestCode == 1354 &&
            resultCode == RESULT_OK
        ) {
            otp = data?.getStringExtra("param_otp_token") ?: ""
            sessionId = data?.getLongExtra("param_session_id", 0L) ?: 0L
            submitLogin()
        }
    }

    override fun onBackPressed() {
        // A guest-started flow restarts at the splash screen with a cleared task. Otherwise the
        // identifier is handed back to the caller under param_email_num.
        if (ViewUtils.isYes(startedByGuest)) {
            val intent = Intent(this, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("param_email_num", enteredMobileNumberOrEmail)
            setResult(RESULT_OK, intent)
            finish()
        }
        super.onBackPressed()
    }

    override fun onCountrySelected(countryResponse: CountryResponse) {
        // Changing country invalidates the earlier mobile and its skipped verification. The phone
        // field is cleared and, if prefillUserDetails locked it with TYPE_NULL, made editable
        // again.
        skipVerification = false
        binding.etPhone.setText("")
        if (binding.etPhone.inputType == InputType.TYPE_NULL) {
            binding.etPhone.inputType = InputType.TYPE_CLASS_PHONE
            binding.etPhone.isFocusable = true
            binding.etPhone.isFocusableInTouchMode = true
        }
        selectedCountry = countryResponse
        binding.tvCountryCode.text = countryResponse.countryISO
    }

    private fun initViewModel() {
        // Injection runs before the factory is used to build SignUpViewModel, and every later
        // viewState change is routed to handleViewState.
        activityComponent?.inject(this)
        viewModel =
            ViewModelProvider(this, vmFactory)[SignUpViewModel::class.java]
        viewModel.viewState.observe(this) { data ->
            handleViewState(data)
        }
    }

    private fun handleViewState(it: Resource<SignUpNextStep>) {
        // The progress bar shows only while loading. The button stays disabled until a success or
        // error arrives, which blocks a second submission in the meantime.
        binding.progressBar.visibility = ViewUtils.toVisibility(it.status == ResourceStatus.LOADING)
        when (it.status) {
            ResourceStatus.LOADING -> {
                binding.btnSubmit.isEnabled = false
            }

            ResourceStatus.SUCCESS -> {
                // OPEN_OTP sends the user to verification and OPEN_HOME finishes sign-up; any
                // other next step only re-enables the button.
                when (it.data) {
                    SignUpNextStep.OPEN_OTP -> {
                        openOtpVerification()
                    }

                    SignUpNextStep.OPEN_HOME -> {
                        navigateToHome()
                    }

                    else -> {}
                }
                binding.btnSubmit.isEnabled = true
            }

            ResourceStatus.ERROR -> {
                binding.btnSubmit.isEnabled = true
            }

            else -> {}
        }
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // The parent checkbox appears only when the intent allows it and the user's type is a
        // parent type. submitLogin reads the checkbox only for that type.
        val showParentOption = parentLoginAvailable && ViewUtils.isParentType(user?.type)

        binding.groupParentLogin.visibility = if (showParentOption) View.VISIBLE else View.GONE

        // logInType 0 hides the phone row, since the mobile is already known, and shows the email
        // row only when email is required. logInType 1 hides email and keeps phone.
        if (logInType == 0) {
            binding.layoutPhone.visibility = View.GONE
            if (emailRequired) {
                binding.tvTitle.text = getString(R.string.almost_done)
                binding.tvSubtitle.text = getString(R.string.enter_name_and_email_address)
                binding.layoutEmail.visibility = View.VISIBLE
            } else {
                binding.tvTitle.text = getString(R.string.may_we_know_your_name)
                binding.tvSubtitle.text = getString(R.string.please_enter_your_name)
                binding.layoutEmail.visibility = View.GONE
            }
        } else if (logInType == 1) {
            binding.tvTitle.text = getString(R.string.almost_done)
            binding.tvSubtitle.text = getString(R.string.enter_name_and_mobile_number)
            binding.layoutEmail.visibility = View.GONE
        }
        var email = enteredMobileNumberOrEmail
        // For a mobile login the shown identifier gets a +91- prefix, so an entered ten-digit
        // number appears as +91- followed by those digits.
        if (logInType == 0) {
            email = "+91-$enteredMobileNumberOrEmail"
        }
        // The identifier is wrapped in a black font tag and formatted into the resource string.
        // API 24 and above use the fromHtml that takes a mode, and older versions use the
        // single-argument form.
        val html = "<font color='#000000'>$email</font>"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvLoggingInUsing.text = Html.fromHtml(getString(R.string.you_are_logging_in_using, html), Html.FROM_HTML_MODE_LEGACY)
        } else binding.tvLoggingInUsing.text = Html.fromHtml(getString(R.string.you_are_logging_in_using, html))

        binding.cbParentLogin.setOnCheckedChangeListener { _, isChecked ->
            binding.tvParentLoginNote.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        binding.tvParentLoginInfo.setOnClickListener {
            showParentLoginInfo()
        }

        binding.btnSubmit.setOnClickListener {
            onSubmitClicked()
        }

        // Submit starts disabled, and the watchers added below call updateSubmitState on each edit
        // to enable it.
        binding.btnSubmit.isEnabled = false

        binding.tvCountryCode.setOnClickListener {
            onCountryClicked()
        }

        binding.etName.addTextChangedListener(NameTextWatcher(binding, this))
        binding.etEmail.addTextChangedListener(EmailTextWatcher(binding, this))
        binding.etPhone.addTextChangedListener(PhoneTextWatcher(binding, this))

        // This runs after onCreate has grouped countryList, so the default is looked up in the
        // received list when there is one.
        selectedCountry = getDefaultCountry()

        // Prefill comes after the watchers are attached, so its setText calls fire them and can
        // enable submit for fields that are already filled.
        prefillUserDetails()
    }

    private fun onCountryClicked() {
        // Empty defaults let the sheet open even when the intent carried no country data. The
        // chosen country comes back through onCountrySelected.
        val dialog = CountrySelectionBottomSheet(
            this,
            selectedCountry ?: CountryResponse(),
            countryList ?: ArrayList(),
            this,
        )
        dialog.prepare()
        dialog.show()
    }

    private fun onSubmitClicked() {
        // Checks run in the order name, email, phone, and the first failure shows its error,
        // shakes it and stops. The email check applies only to mobile logins that require email,
        // and the phone check only to email logins.
        if (binding.etName.text.toString().isEmpty()) {
            binding.tvErrorName.text = getString(R.string.fill_this_too)
            binding.tvErrorName.visibility = View.VISIBLE
            ViewUtils.shake(binding.tvErrorName)
            return
        }
        if (logInType == 0 && emailRequired) {
            if (binding.etEmail.text.toString().isEmpty()) {
                binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                binding.tvErrorEmail.visibility = View.VISIBLE
                ViewUtils.shake(binding.tvErrorEmail)
                return
            } else if (!viewModel.isValidEmail(binding.etEmail.text.toString().trim { it <= ' ' })) {
                binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                binding.tvErrorEmail.visibility = View.VISIBLE
                ViewUtils.shake(binding.tvErrorEmail)
                return
            }
        } else if (logInType == 1 && binding.etPhone.text.toString().isEmpty()) {
            binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
            binding.tvErrorPhone.visibility = View.VISIBLE
            ViewUtils.shake(binding.tvErrorPhone)
            return
        }
        // A missing or blank country code counts as IN. This local variable shadows the
        // countryCode field.
        val countryCode = selectedCountry?.courtryCode.let { if (it.isNullOrBlank()) "IN" else it }
        if (countryCode.equals("IN", ignoreCase = true)) {
            var enteredNumber = ""
            // Mobile logins check the number from the earlier step, and email logins check the
            // typed phone. Only a trimmed length of exactly 10 passes.
            enteredNumber = if (logInType == 0) enteredMobileNumberOrEmail ?: "" else binding.etPhone.text.toString()
            val validMobile = enteredNumber.trim { it <= ' ' }.length == 10

            if (validMobile) {
                // A mobile login with an unchanged country submits at once. Otherwise OTP is
                // opened only when the intent required mobile verification. Countries other than
                // IN skip both the length check and verification.
                if (skipVerification) {
                    submitLogin()
                } else if (isMobileVerificationRequired == AppConstants.YesNo.YES.value) {
                    openOtpVerification()
                } else {
                    submitLogin()
                }
            } else {
                binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
                binding.tvErrorPhone.visibility = View.VISIBLE
                ViewUtils.shake(binding.tvErrorPhone)
            }
        } else {
            submitLogin()
        }
    }

    private fun showParentLoginInfo() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_parent_login_info, null)

        builder.setView(view)
        builder.setCancelable(true)

        val dialog = builder.create()
        // A transparent window lets only the inflated layout's own background show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val btnUnderStood = view.findViewById<AppCompatButton>(R.id.btnUnderStood)

        btnUnderStood.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun prefillUserDetails() {
        user?.let { user ->
            if (!user.name.isNullOrEmpty()) {
                binding.etName.setText(user.name)
                binding.layoutName.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6) // make bg gray
                binding.etName.isFocusable = false
                binding.etName.inputType = InputType.TYPE_NULL
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
                binding.etName.setOnClickListener {
                    if (!nameLocked) {
                        showMessage("Name has been set by your tutor!", true)
                        nameLocked = true
                    }
                }
            } else {
                binding.etName.isEnabled = true
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.black))
            }

            // For email logins a stored mobile is prefilled and locked the same way until
            // onCountrySelected clears it.
            if (logInType == 1) {
                if (!user.mobile.isNullOrEmpty()) {
                    var mobile = user.mobile!!
                    // Only numbers longer than 10 characters are trimmed, by a leading 0, 91 or
                    // +91 checked in that order. A 12-character value starting with 91 keeps its
                    // last 10 digits. A +91 value never matches the 91 branch, since it begins
                    // with +.
                    if (mobile.length > 10)
                        mobile = when {
                            mobile.startsWith("0") -> mobile.substring(1)
                            mobile.startsWith("91") -> mobile.substring(2)
                            mobile.startsWith("+91") -> mobile.substring(3)
                            else -> mobile
                        }
                    binding.etPhone.setText(mobile)
                    binding.etPhone.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                    binding.etPhone.isFocusable = false
                    binding.etPhone.inputType = InputType.TYPE_NULL
                }
            }

            // For mobile logins a stored email is prefilled and locked.
            if (logInType == 0 && !user.email.isNullOrEmpty()) {
                binding.etEmail.setText(user.email!!)
                binding.etEmail.isFocusable = false
                binding.etEmail.inputType = InputType.TYPE_NULL
                binding.etEmail.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
            }
        }
    }

    private fun getDefaultCountry(): CountryResponse? {
        // Without a country list a hard-coded India entry is used. With one, the entry whose
        // courtryCode matches countryCode ignoring case is returned, or null when none does.
        return if (countryList.isNullOrEmpty()) {
            CountryResponse().apply {
                countryname = "India"
                countryFlag = "🇮🇳"
                countryISO = "+91"
                courtryCode = "IN"
            }
        } else {
            countryList?.find {
                it.courtryCode?.lowercase(Locale.getDefault()) == countryCode.lowercase(Locale.getDefault())
            }
        }
    }

    private fun groupCountries(list: ArrayList<CountryResponse>?): ArrayList<CountryResponse> {
        // Inserts a header before the first country and before each country whose first letter,
        // ignoring case, differs from the previous one: [Albania, Algeria, Brazil] becomes [A,
        // Albania, Algeria, B, Brazil]. Only neighbours are compared, so an unsorted list can
        // repeat a letter's header. Every countryname must be non-null and non-empty, since !! and
        // substring(0, 1) are applied to it.
        val finalList = ArrayList<CountryResponse>()
        list?.forEachIndexed { index, countryResponse ->
            if (index == 0) {
                finalList.add(getHeader(countryResponse))
                finalList.add(countryResponse)
            } else {
                val currCnName = countryResponse.countryname!!.substring(0, 1).lowercase(Locale.getDefault())
                val prevCnName = list[index - 1].countryname!!.substring(0, 1).lowercase(Locale.getDefault())
                val isSameGroup = currCnName == prevCnName
                if (isSameGroup) finalList.add(countryResponse)
                else {
                    finalList.add(getHeader(countryResponse))
                    finalList.add(countryResponse)
                }
            }
        }
        return finalList
    }

    /**
     * A header is a fresh CountryResponse holding only the upper-cased first letter, with header
     * set to true.
     */
    private fun getHeader(country: CountryResponse) = CountryResponse().apply {
        this.countryname = country.countryname!!.substring(0, 1).uppercase(Locale.getDefault())
        this.header = true
    }

    private fun submitLogin() {
        val userName = binding.etName.text.toString().trim { it <= ' ' }
        var mobile = ""
        var email: String? = null
        // Email logins send the earlier identifier as email and the typed phone as mobile. Mobile
        // logins send the earlier number as mobile, and an email only when one was required,
        // otherwise null. The !! holds because onCreate finishes when the identifier is missing.
        if(logInType != 0) {
            email = enteredMobileNumberOrEmail!!
            mobile = binding.etPhone.text.toString().trim { it <= ' ' }
        }
        else {
            if(emailRequired) email = binding.etEmail.text.toString().trim { it <= ' ' }
            mobile = enteredMobileNumberOrEmail!!
        }
        // The dialling code defaults to 91 and is stripped of spaces, commas and plus signs, so
        // +91 becomes 91.
        var countryISO = selectedCountry?.countryISO
        if (countryISO.isNullOrEmpty()) countryISO = "91"
        countryISO = countryISO.trim { it <= ' ' }.replace("+", "")
            .replace(" ", "")
            .replace(",", "")


        // Parent-type users pick between the PARENT and STUDENT role values with the checkbox.
        // Everyone else keeps their own type, and 1 is sent when no type is known.
        val role = if (ViewUtils.isParentType(user?.type))
            when (binding.cbParentLogin.isChecked) {
                true -> AppConstants.UserRole.PARENT
                false -> AppConstants.UserRole.STUDENT
            }.value
        else
            user?.type

        viewModel.login(
            role ?: 1,
            name = userName,
            countryExt = countryISO,
            mobile = mobile,
            email = email,
            otp = otp,
            sessionId = sessionId
        )
    }

    private fun navigateToHome() {
        var intent: Intent? = null
        // Students go to StudentHomeActivity, parents to LoginLandingActivity and everyone else to
        // HomeActivity. The task is cleared, so back cannot return to sign-up.
        intent = if(viewModel.isStudent())
            Intent(this, StudentHomeActivity::class.java)
        else if(viewModel.isParent()) Intent(this, LoginLandingActivity::class.java)
        else {
            Intent(this, HomeActivity::class.java)
        }
        // The new_user_registered event is sent only for students, while the registration event is
        // sent for every user.
        if (viewModel.isStudent()) AnalyticsTracker.trackEvent(this, "new_user_registered", null)
        AnalyticsTracker2.trackUserRegistration(this)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    fun updateSubmitState() {
        // Checks the same required fields as onSubmitClicked, but treats whitespace-only text as
        // missing, so a name made only of spaces keeps the button disabled.
        val isNameEmpty = binding.etName.text.isNullOrBlank()
        val isEmailMissing = logInType == 0 && emailRequired && binding.etEmail.text.isNullOrBlank()
        val isMobileMissing = logInType == 1 && binding.etPhone.text.isNullOrBlank()

        binding.btnSubmit.isEnabled = !(isNameEmpty || isEmailMissing || isMobileMissing)
    }

    private fun openOtpVerification() {
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_LOGIN_REGISTRATION"

        deeplinkModel.paramOne = "verification_only"
        // The OTP screen is told which identifier to verify: the typed phone for email logins, the
        // typed email for mobile logins that need email, and otherwise an empty string.
        deeplinkModel.paramTwo = when {
            logInType == 1 ->
                binding.etPhone.text?.toString()

            logInType == 0 && emailRequired ->
                binding.etEmail.text?.toString()

            else -> ""
        }

        val intent = Intent(this, LoginBottomSheetActivity::class.java)
        intent.putExtra("DEEPLINK_MODEL", deeplinkModel)
        // The result comes back under request code 1354 to onActivityResult, which then submits
        // the login.
        startActivityForResult(intent, 1354)
    }
}
