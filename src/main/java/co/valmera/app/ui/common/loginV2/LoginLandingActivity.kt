/*
 * Hosts the login landing screen, which either sends a logged-in user straight to a role-specific
 * home screen or shows a "continue with stored account" button or a phone/email entry field.
 * onCreate runs setup in a fixed order: binding, view model, launch extras, the LiveData observer,
 * the credentials client, deeplink handling, then the carousel. handleDeeplink turns an
 * ACTION_VIEW URI's path segments into intent extras, which navigateHome later copies onto the
 * home activity's intent. A credential hint pick returns through onActivityResult into submit, and
 * both submit and the entry views reach login/registration through openLoginRegistration and
 * DeeplinkRouter.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.databinding.ActivityLoginLandingBinding
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.view.LoginPageTransformer
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.intercom.android.sdk.Intercom

/**
 * The activity holds all of its state in fields; the only work sent elsewhere is guest login,
 * whose LiveData result comes back through handleViewState.
 */
class LoginLandingActivity : BaseActivity() {
    private lateinit var viewModel: LoginActivityViewModel
    private lateinit var binding: ActivityLoginLandingBinding
    /**
     * Set in setupPager; advancePage reads its itemCount to know when to wrap back to the first
     * page.
     */
    private var pagerAdapter: LoginPagerAdapter? = null
    /**
     * Holds the identifier shown on the continue button and passed to openLoginRegistration.
     * resolvePhoneNumber can set it to the stored email, so it may hold an email address.
     */
    private var phoneNumber: String? = null
    /**
     * Drives tvGuestLogin visibility in updateViews.
     */
    private var showEmailLink = false
    /**
     * Once onResetClick sets this, hasStoredLogin returns false for the rest of this activity's
     * life.
     */
    private var credentialsDismissed = false
    /**
     * Only onActivityResult writes this, and only with a value it has accepted; submit reads it.
     */
    private var pickedCredentialId: String? = null
    /**
     * Must be built before handleDeeplink runs, because setupInputMode calls requestHint, which
     * needs this client.
     */
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * 0 selects phone entry and any other value selects email entry; the span click handlers flip
     * it between 0 and 1 with 1 - loginType.
     */
    private var loginType = 0
    /**
     * These YesNo flags keep their defaults unless readIntentExtras finds every expected launch
     * extra.
     */
    private var toShowAlternateOption = AppConstants.YesNo.NO.getValue()
    private var isRetryViaCallEnabled = AppConstants.YesNo.NO.getValue()
    private var isMobileVerificationRequired = AppConstants.YesNo.NO.getValue()
    private var isParentLoginAvailable = AppConstants.YesNo.YES.getValue()
    private var guestLoginEnabled = AppConstants.YesNo.NO.getValue()
    /**
     * Default country code, replaced only when all launch extras are present.
     */
    private var countryCode: String = "IN"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginLandingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The view model must exist before readIntentExtras, which reads the stored mobile through
        // its data manager.
        viewModel = ViewModelProvider(this, vmFactory)[LoginActivityViewModel::class.java]
        readIntentExtras()
        observeViewModel()
        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.CREDENTIALS_API)
            .build()
        // handleDeeplink may call finish(), but onCreate still goes on to setupPager afterwards.
        handleDeeplink()
        // Starts the 3-second auto-advance loop, which runs until the activity is finishing or
        // onDestroy removes the callback.
        setupPager()
    }

    private fun readIntentExtras() {
        // All-or-nothing: if any of the seven extras is missing, none is read and every field
        // keeps its declared default. start() always writes all seven, including a country code.
        if (intent.hasExtra("param_login_type") &&
            intent.hasExtra("param_to_show_alternate_options") &&
            intent.hasExtra("param_is_retry_via_call_enabled") &&
            intent.hasExtra("param_is_mobile_verification_required") &&
            intent.hasExtra("param_is_parent_login_available") &&
            intent.hasExtra("param_country_code") &&
            intent.hasExtra("param_guest_login_enabled")
        ) {
            // Because hasExtra already passed, the fallback values given to getIntExtra below
            // apply only when the stored extra has a different type.
            loginType = intent.getIntExtra("param_login_type", 0)
            toShowAlternateOption =
                intent.getIntExtra("param_to_show_alternate_options", AppConstants.YesNo.YES.getValue())
            isRetryViaCallEnabled =
                intent.getIntExtra(
                    "param_is_retry_via_call_enabled",
                    AppConstants.YesNo.YES.getValue()
                )
            isMobileVerificationRequired =
                intent.getIntExtra(
                    "param_is_mobile_verification_required",
                    AppConstants.YesNo.YES.getValue()
                )
            isParentLoginAvailable =
                intent.getIntExtra(
                    "param_is_parent_login_available",
                    AppConstants.YesNo.YES.getValue()
                )
            guestLoginEnabled =
                intent.getIntExtra(
                    "param_guest_login_enabled",
                    AppConstants.YesNo.NO.getValue()
                )

            countryCode =
                intent.getStringExtra("param_country_code") ?: "IN"
        }

        // Truncates the stored mobile to its first 10 characters, so "9876543210123" becomes
        // "9876543210"; this stays null when nothing is stored.
        phoneNumber = viewModel.getDataManager().getUserMobile()?.take(10)
    }

    private fun observeViewModel() {
        // Tied to this activity's lifecycle, so updates stop after destroy. Only the guest login
        // result is observed here.
        viewModel.getGuestLoginState().observe(this, Observer {
            handleViewState(it)
        })
    }

    /**
     * Routes guest login results: loading shows the spinner, an error shows its message, and
     * success goes through navigateHome, which does nothing unless the view model reports a login.
     * Any other status is ignored.
     */
    private fun handleViewState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.ERROR -> {
                hideLoading()
                onError(resource.error?.localizedMessage)
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                navigateHome()
            }
            else -> {
            }
        }
    }

    /**
     * Chooses between the stored-login layout (continue button plus "other account" link) and the
     * entry layout. It runs again after onResetClick, once hasStoredLogin has turned false.
     */
    private fun updateViews() {
        binding.btnContinue.visibility = ViewUtils.toVisibility(hasStoredLogin())
        binding.llInput.visibility = ViewUtils.toVisibility(!hasStoredLogin())
        binding.tvOtherAccount.visibility = ViewUtils.toVisibility(hasStoredLogin())
        // With guest login enabled, the guest link shows only in entry mode. With it disabled and
        // no phone number, the whole options block is hidden. With it disabled and a phone number
        // present, showEmailLink keeps its earlier value.
        if (ViewUtils.isGuestLoginEnabled(guestLoginEnabled)) {
            showEmailLink = !hasStoredLogin()
        } else {
            if (phoneNumber.isNullOrEmpty()) {
                binding.layoutOptions.visibility = View.GONE
                showEmailLink = false
            }
        }
        binding.tvGuestLogin.visibility = ViewUtils.toVisibility(showEmailLink)
        // Forces the options block visible whenever either link is shown. Example: with a stored
        // login, tvOtherAccount is visible, so layoutOptions becomes visible even if the guest
        // link is hidden.
        if (binding.tvGuestLogin.visibility == View.VISIBLE || binding.tvOtherAccount.visibility == View.VISIBLE) {
            binding.layoutOptions.visibility = View.VISIBLE
        }
    }

    /**
     * Handles the exit request and deeplink routing, then prepares the login UI. Each navigateHome
     * call is followed by an isFinishing check because navigateHome returns quietly for a
     * logged-out user; in that case routing falls through to the login screen with the extras
     * already stored on the intent.
     */
    private fun handleDeeplink() {
        // getExitAppIntent sets this extra to 1, so that launch closes the screen at once and
        // skips all UI setup.
        if (getIntent() != null && intent.getIntExtra("PARAM_EXIT_APP", 0) == 1) {
            finish()
            return
        }
        if (getIntent() != null && intent.getAction() != null && intent.getAction()
                .equals(Intent.ACTION_VIEW)
        ) {
            try {
                val appLinkData = intent.data
                // Segment 0 is never examined; routing keys on segment 1 and onwards. The !!
                // throws on a missing URI, and the catch below sends that case to navigateHome.
                val segments = appLinkData!!.pathSegments

                // Five or more segments mean a batch or material share. Example:
                // /x/batch/CODE/tab/vid gives batch code CODE, batch tab tab and video vid.
                if (segments.size > 4) {
                    // check if pathsegment 1 represents batch or material
                    // if batch share related logic
                    if (segments[1] == "batch") {
                        val batchCode = segments[2]
                        val tabName = segments[3]
                        val videoId = segments[4]
                        intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                        intent.putExtra("PARAM_BATCH_CODE", batchCode)
                        intent.putExtra("PARAM_BATCH_TAB_NAME", tabName)
                        intent.putExtra("PARAM_VIDEO_ID", videoId)

                        navigateHome()
                        if (isFinishing) return
                    } else if (segments[1] == "material") {
                        // In material links segment 2 is a tab name and segment 3 a video id; any
                        // segments past 4 are ignored.
                        val tabName = segments[2]
                        val videoId = segments[3]
                        intent.putExtra("PARAM_ACTIVITY_NAME", "SCREEN_MATERIAL")
                        intent.putExtra("PARAM_TAB_NAME", tabName)
                        intent.putExtra("PARAM_VIDEO_ID", videoId)

                        navigateHome()
                        if (isFinishing) return
                    }
                } else if (segments.size > 2) {
                    // From here on there are 3 or 4 segments. A "br" link carries a batch request
                    // value in segment 2, which is stored only when it is not empty.
                    if (segments[1] == "br") {
                        println(segments)

                        val openRequest = segments[2]
                        if (!TextUtils.isEmpty(openRequest)) {
                            intent.putExtra("OPEN_BATCH_REQUEST", openRequest)
                        }

                        navigateHome()
                        if (isFinishing) return
                    } else if (segments[1] == "store") {
                        intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                        val tabId = segments[2]
                        intent.putExtra("PARAM_TAB_ID", tabId)
                        navigateHome()
                        if (isFinishing) return
                    } else if (segments[1] == "browser") {
                        // Segment 2 is Base64 text that decodes to a UTF-8 target handed to the
                        // in-app browser route. Malformed Base64 throws and is caught below.
                        val redirection = String(
                            Base64.decode(segments[2], Base64.DEFAULT),
                            charset("UTF-8")
                        )
                        if (!TextUtils.isEmpty(redirection)) {
                            val deeplinkModel = DeeplinkModel()
                            deeplinkModel.setScreen("UTIL_BROWSER")
                            deeplinkModel.setParamOne(redirection)
                            // This route ignores login state and finishes the screen right after
                            // handing off. An empty decoded value falls through to the chat check
                            // below.
                            DeeplinkRouter.handleDeeplink(this, deeplinkModel, null)
                            finish()
                            return
                        }
                    }
                    // This check runs whatever segment 1 is, as long as no earlier branch
                    // returned.
                    if (segments[2] == "chat") {
                        if (viewModel.isTutor()) {
                            // For tutors, a fourth segment becomes prefilled text in the Intercom
                            // message composer; without it the composer opens empty. Either way
                            // this screen finishes.
                            if (segments.size > 3) {
                                Intercom.client().displayMessageComposer(segments[3])
                                finish()
                                return
                            } else {
                                Intercom.client().displayMessageComposer("")
                                finish()
                                return
                            }
                        } else {
                            navigateHome()
                            if (isFinishing) return
                        }
                    }
                } else {
                    // With one or two segments, segment 1 names a home tab. An empty name routes
                    // nowhere and the login UI is shown.
                    if (segments.size > 1) {
                        val tabName = segments[1]
                        if (!TextUtils.isEmpty(tabName)) {
                            // Each known name maps to a PARAM_TAB_NAME screen constant, and
                            // several aliases share one screen (batch/batches, chat/chats,
                            // report/reports). Unknown names set no tab but still go on to
                            // navigateHome.
                            when (tabName) {
                                "batch" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                                "report" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                                "batches" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                                "store" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                                "home" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_HOME")
                                "chats" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                                "chat" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                                "timetable" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE")
                                "help" -> {
                                    // Only tutors get the Intercom messenger; for anyone else
                                    // "help" sets no tab and falls through to navigateHome.
                                    if (viewModel.isTutor()) {
                                        Intercom.client().displayMessenger()
                                        finish()
                                        return
                                    }
                                }
                                "reports" -> intent.putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                                "posters" -> {
                                    // The marketing collateral screen opens only for a tutor with
                                    // saved data; otherwise this behaves like an unknown tab.
                                    if (viewModel.isTutor() && viewModel.hasSavedData()) {
                                        val deeplinkModel = DeeplinkModel()
                                        deeplinkModel.setScreen("SCREEN_MARKETING_COLLATERAL")
                                        DeeplinkRouter.handleDeeplink(this, deeplinkModel, null)
                                        finish()
                                        return
                                    }
                                }
                            }
                            // This call has no isFinishing check, unlike the others, so a
                            // logged-out user continues into login UI setup below.
                            navigateHome()
                        }
                    } else {
                        navigateHome()
                        if (isFinishing) return
                    }
                }
            } catch (e: Exception) {
                // Any parsing failure is logged and treated like a plain launch: open home when
                // logged in, otherwise show the login screen.
                ErrorLogger.logException(e)
                navigateHome()
                if (isFinishing) return
            }
        }

        // Also covers launches that are not deeplinks. When logged out, the organisation code from
        // resources is handed to the view model before any login action.
        if (viewModel.isLoggedIn()) {
            navigateHome()
        } else {
            viewModel.setOrgCode(getString(R.string.valmera_org_code))
        }

        // The rest of setup runs even after navigateHome has started another activity and called
        // finish().
        updateViews()
        setClickListeners()

        // Stored-login mode fills the continue button and greeting; otherwise the entry field is
        // set up for the current login type.
        if (hasStoredLogin()) {
            // Must run before the button text is built, because it decides whether phoneNumber
            // holds the stored mobile or the stored email.
            resolvePhoneNumber()
            binding.btnContinue.text = if (ViewUtils.isNotNullOrEmpty(phoneNumber)
                && ViewUtils.isNotBlankText(phoneNumber.toString())
            ) {
                "Continue with ${phoneNumber.toString()}"
            } else {
                "Continue with ${phoneNumber?.take(10)}"
            }
            // Without a stored name, the title keeps its layout text.
            val name = viewModel.getDataManager().getUserName()
            if (name != null) {
                binding.tvTitle.text = getString(R.string.hello_user, name)
            }
            binding.tvSubtitle.text = getString(R.string.glad_to_have_you_back_login_to_continue)
        } else {
            // Entry mode also starts the credential hint picker, through setupInputMode.
            setupInputMode(loginType)
        }
    }

    /**
     * The input field does not accept typing here: tapping either the container or the field opens
     * the login/registration flow through onPhoneContinueClick.
     */
    private fun setClickListeners() {
        binding.llInput.setOnClickListener(this::onPhoneContinueClick)
        binding.tvGuestLogin.setOnClickListener(this::onOrgClick)
        binding.tvOtherAccount.setOnClickListener(this::onResetClick)
        binding.btnContinue.setOnClickListener(this::onPrefilledContinueClick)
        binding.etInput.setOnClickListener(this::onLoginClick)
    }

    private fun onPhoneContinueClick(view: View) {
        openLoginRegistration(phoneNumber, loginType)
    }

    /**
     * organizationId is inherited from BaseActivity. The result arrives through the
     * getGuestLoginState observer, not through a return value.
     */
    private fun onOrgClick(view: View) {
        viewModel.loginAsGuest(organizationId)
    }

    /**
     * Switches from stored-login mode to fresh entry: clearing phoneNumber and setting
     * credentialsDismissed makes updateViews show the entry layout. setupInputMode then resets the
     * field and asks for a new hint.
     */
    private fun onResetClick(view: View) {
        phoneNumber = ""
        credentialsDismissed = true
        updateViews()
        binding.tvTitle.text = getString(R.string.login_or_signup)
        setupInputMode(loginType)
    }

    /**
     * Same flow as a fresh entry, but tagged with the "continue_with_prefilled" source.
     */
    private fun onPrefilledContinueClick(view: View) {
        openLoginRegistration(phoneNumber, loginType, "continue_with_prefilled")
    }

    private fun onLoginClick(view: View) {
        binding.llInput.callOnClick()
    }

    /**
     * One step of the carousel loop: the runnable advances the page and then reschedules itself.
     */
    private fun schedulePageSwitch() {
        binding.viewPager.postDelayed(pageSwitchRunnable, 3000L)
    }

    /**
     * Kept as a single instance so that onDestroy can remove exactly this callback.
     */
    private val pageSwitchRunnable = Runnable {
        autoAdvancePage()
    }

    /**
     * Stops rescheduling once the activity is finishing, which ends the loop after navigation.
     */
    private fun autoAdvancePage() {
        if (!isFinishing) {
            advancePage()
            schedulePageSwitch()
        }
    }

    /**
     * Wires the carousel adapter, its page transformer and the tab indicator, then starts the
     * auto-advance loop.
     */
    private fun setupPager() {
        val viewPager = binding.viewPager
        pagerAdapter = LoginPagerAdapter(this)
        viewPager.adapter = pagerAdapter
        viewPager.setPageTransformer(LoginPageTransformer())
        (viewPager.getChildAt(0) as? RecyclerView)?.let {
            // ViewPager2 holds its pages in a RecyclerView at child index 0. The safe cast skips
            // this when the child is of another type, and turning off over-scroll removes the edge
            // glow.
            it.overScrollMode = View.OVER_SCROLL_NEVER
        }
        // The mediator keeps the tab layout in step with the pager. configureTab adds no text or
        // icon, so the tabs act only as a page indicator.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            configureTab(
                tab,
                position
            )
        }.attach()
        schedulePageSwitch()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
    }

    /**
     * Removing the pending runnable stops the carousel from touching the view after the activity
     * is destroyed.
     */
    override fun onDestroy() {
        binding.viewPager.removeCallbacks(pageSwitchRunnable)
        super.onDestroy()
    }

    /**
     * Wraps around: with itemCount 3, positions go 0 to 1 to 2 and back to 0, animated each time.
     */
    private fun advancePage() {
        if (binding.viewPager.currentItem < pagerAdapter?.itemCount!!.minus(1)) {
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
        } else {
            binding.viewPager.setCurrentItem(0, true)
        }
    }

    /**
     * Builds a login/registration route. paramOne is the source tag and paramTwo is the identifier
     * when one is given, otherwise the login type as text. Example: a null phone with loginType 1
     * sends "1".
     */
    private fun openLoginRegistration(phone: String?, loginType: Int?, source: String? = "level_1") {
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION")
        deeplinkModel.setParamOne(source)
        if (ViewUtils.isNotNullOrEmpty(phone)) {
            deeplinkModel.setParamTwo(phone)
        } else {
            deeplinkModel.setParamTwo(loginType.toString())
        }

        DeeplinkRouter.handleDeeplink(this, deeplinkModel)
    }

    /**
     * Shows the Play services hint picker: phone numbers for type 0, otherwise email addresses of
     * Google accounts. Request code 200 is the one onActivityResult checks.
     */
    private fun requestHint(type: Int) {
        val hintRequestBuilder = HintRequest.Builder()
            .setHintPickerConfig(
                CredentialPickerConfig.Builder()
                    .setShowCancelButton(true)
                    .build()
            )

        if (type == 0) {
            hintRequestBuilder.setPhoneNumberIdentifierSupported(true)
        } else {
            hintRequestBuilder.setEmailAddressIdentifierSupported(true)
            hintRequestBuilder.setAccountTypes("https://accounts.google.com")
        }

        val hintRequest = hintRequestBuilder.build()
        val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest)
        try {
            // If the intent cannot be sent, the trace is printed and no picker appears; the user
            // stays on the entry screen.
            startIntentSenderForResult(intent.intentSender, 200, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the entry field for the chosen mode: phone mode shows the country code and divider,
     * caps input at 10 characters and allows digits only; email mode hides them and caps input at
     * 50. It ends by asking for a credential hint for the current loginType.
     */
    private fun setupInputMode(type: Int) {
        binding.layoutCountryCode.visibility = ViewUtils.toVisibility(type == 0)
        binding.divider.visibility = ViewUtils.toVisibility(type == 0)

        if (type == 0) {
            binding.etInput.setText("")
            // Setting filters replaces any earlier length filter, so switching modes does not
            // stack the 10 and 50 limits.
            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(10))
            binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
            binding.etInput.keyListener = DigitsKeyListener.getInstance("0123456789")
            binding.etInput.hint = getString(R.string.label_mobile_number_hint)
            updateHintLinks(type)
        } else {
            updateHintLinks(type)
            binding.etInput.setText("")
            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
            binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.etInput.hint = getString(R.string.email_id_hint)
        }
        requestHint(loginType)
    }

    /**
     * When ViewUtils.isAlternateOptionShown reports false for toShowAlternateOption, the subtitle
     * becomes a prompt whose tail is a link to the other mode. Otherwise it gets a plain prompt
     * with no switch.
     */
    private fun updateHintLinks(type: Int) {
        var spannable: SpannableString? = null
        if (type == 0) {
            if (!ViewUtils.isAlternateOptionShown(toShowAlternateOption)) {
                spannable =
                    linkToEmailMode(SpannableString(getString(R.string.please_enter_your_mobile_number)))
            } else {
                binding.tvSubtitle.text = getString(R.string.enter_your_mobile_number)
            }
        } else {
            if (!ViewUtils.isAlternateOptionShown(toShowAlternateOption)) {
                spannable =
                    linkToMobileMode(SpannableString(getString(R.string.please_enter_your_email_address)))
            } else {
                binding.tvSubtitle.text = getString(R.string.enter_your_email_address)
            }
        }
        spannable?.let {
            binding.tvSubtitle.text = it
        }
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the tap highlight.
        binding.tvSubtitle.movementMethod = LinkMovementMethod.getInstance()
        binding.tvSubtitle.setHighlightColor(Color.TRANSPARENT)
    }

    /**
     * Makes the prompt text from index 35 to its end a link to phone entry. setSpan throws if the
     * prompt is shorter than 35 characters.
     */
    private fun linkToMobileMode(spannable: SpannableString): SpannableString {
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                binding.layoutCountryCode.visibility = View.VISIBLE
                findViewById<View>(co.valmera.app.R.id.divider).visibility = View.VISIBLE
                binding.etInput.setText("")
                binding.etInput.filters = arrayOf(InputFilter.LengthFilter(10))
                binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
                binding.etInput.keyListener = DigitsKeyListener.getInstance("0123456789")
                binding.etInput.hint = getString(R.string.label_mobile_number_hint)

                // Flips between 0 and 1, so from email mode (1) this gives phone mode (0).
                // setupInputMode then reapplies the field settings above and requests a new hint.
                loginType = 1 - loginType
                setupInputMode(loginType)
            }

            // Draws the link underlined in the accent colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true // set to false to remove underline
                ds.color = resources.getColor(R.color.colorAccent)
            }
        }
        spannable.setSpan(clickSpan, 35, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    /**
     * Mirror of linkToMobileMode: the text from index 35 onwards switches to email entry.
     */
    private fun linkToEmailMode(spannable: SpannableString): SpannableString {
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                binding.layoutCountryCode.visibility = View.GONE
                binding.divider.visibility = View.GONE
                binding.etInput.setText("")
                binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
                binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                binding.etInput.hint = getString(R.string.label_email_id_hint)

                // From phone mode (0) this gives 1, and setupInputMode then shows the email field
                // and an email hint picker.
                loginType = 1 - loginType
                setupInputMode(loginType)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true // set to false to remove underline
                ds.color = resources.getColor(R.color.colorAccent)
            }
        }
        spannable.setSpan(clickSpan, 35, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    /**
     * Opens the home screen for the stored role and ends this screen, forwarding the routing
     * extras that handleDeeplink put on this activity's intent.
     */
    private fun navigateHome() {
        // A logged-out user makes this a no-op, so callers cannot assume the activity finished
        // after calling it.
        if (!viewModel.isLoggedIn()) {
            return
        }
        val activityClass: Class<*>

        try {
            // Hands the stored user hash to DeeplinkRouter. A failure here is printed and does not
            // stop navigation.
            viewModel.getDataManager().getUserHash()?.let { DeeplinkRouter.setHash(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Starts the subscriber update service every time a logged-in user leaves this screen.
        startSubscriberService()
        // Student and parent roles get their own homes; every other logged-in role goes to
        // HomeActivity.
        if (viewModel.isStudent()) {
            activityClass = StudentHomeActivity::class.java
        } else if (viewModel.isParent()) {
            navigateParentHome()
            return
        } else {
            activityClass = HomeActivity::class.java
        }
        val intent = Intent(this, activityClass)

        // Extras are copied only when present, so the home activity can tell "absent" from
        // "empty". PARAM_TAB_NAME is the exception and is always copied, possibly as null.
        if (getIntent().hasExtra("PARAM_TAB_ID"))
            intent.putExtra("PARAM_TAB_ID", getIntent().getStringExtra("PARAM_TAB_ID"))

        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"))

        if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
            intent.putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE"))
        }
        if (getIntent().hasExtra("PARAM_BATCH_TAB_NAME")) {
            intent.putExtra("PARAM_BATCH_TAB_NAME", getIntent().getStringExtra("PARAM_BATCH_TAB_NAME"))
        }
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            intent.putExtra("PARAM_SURVEY_HASH", getIntent().getStringExtra("PARAM_SURVEY_HASH"))
        }
        if (getIntent().hasExtra("PARAM_ACTIVITY_NAME")) {
            intent.putExtra(
                "PARAM_ACTIVITY_NAME",
                getIntent().getStringExtra("PARAM_ACTIVITY_NAME")
            )
        }
        if (getIntent().hasExtra("PARAM_VIDEO_ID")) {
            intent.putExtra(
                "PARAM_VIDEO_ID",
                getIntent().getStringExtra("PARAM_VIDEO_ID")
            )
        }
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            intent.putExtra(
                "OPEN_BATCH_REQUEST",
                getIntent().getStringExtra("OPEN_BATCH_REQUEST")
            )
        }
        // NEW_TASK with CLEAR_TOP, followed by finish(), takes the login screen off the back
        // stack, so Back from home does not return here.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Launches SubscriberUpdateService with its PARAM_TYPE extra each time it is called.
     */
    private fun startSubscriberService() {
        val intent = Intent(this, SubscriberUpdateService::class.java)
        intent.putExtra("PARAM_TYPE", 4)
        startService(intent)
    }

    /**
     * Handles only a successful result for request code 200 from requestHint; cancelled pickers
     * and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            // A numeric picker result is cut to 10 digits: "09876543210" loses its leading 0, and
            // "+919876543210" loses its "+91". Only a value that passes isValidPhone is kept.
            if (credential != null && loginType == 0) {
                var credentialId = credential.id
                if (!TextUtils.isEmpty(credentialId)) {
                    // strip a leading 0 or country code from longer numbers
                    if (credentialId.length > 10) {
                        if (credentialId.startsWith("0")) {
                            credentialId = credentialId.substring(1)
                        } else if (credentialId.startsWith("91")) {
                            credentialId = credentialId.substring(2)
                        } else if (credentialId.startsWith("+91")) {
                            credentialId = credentialId.substring(3)
                        }
                    }
                    // If validation fails, pickedCredentialId keeps whatever it held before, and
                    // submit checks that value.
                    if (ViewUtils.isValidPhone(credentialId)) {
                        pickedCredentialId = credentialId
                    }
                }
            } else {
                // Covers email mode and a missing credential in phone mode; any non-blank id is
                // accepted as picked.
                val credentialId = credential?.id
                if (credentialId != null && ViewUtils.isNotBlankText(credentialId)) {
                    pickedCredentialId = credentialId
                }
            }
            // Runs even when nothing was accepted, so the user sees an error instead of silence.
            submit()
        }
    }

    /**
     * Parent variant of navigateHome. It forwards fewer extras: PARAM_TAB_ID, PARAM_SURVEY_HASH
     * and OPEN_BATCH_REQUEST are not passed on.
     */
    private fun navigateParentHome() {
        val intent = Intent(this, ParentHomeActivity::class.java)
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"))
        if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
            intent.putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE"))
        }
        if (getIntent().hasExtra("PARAM_ACTIVITY_NAME")) {
            intent.putExtra(
                "PARAM_ACTIVITY_NAME",
                getIntent().getStringExtra("PARAM_ACTIVITY_NAME")
            )
        }
        if (getIntent().hasExtra("PARAM_VIDEO_ID")) {
            intent.putExtra(
                "PARAM_VIDEO_ID",
                getIntent().getStringExtra("PARAM_VIDEO_ID")
            )
        }
        if (getIntent().hasExtra("PARAM_BATCH_TAB_NAME")) {
            intent.putExtra(
                "PARAM_BATCH_TAB_NAME",
                getIntent().getStringExtra("PARAM_BATCH_TAB_NAME")
            )
        }
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Validates the picked identifier for the current mode and opens login/registration with it,
     * or shows an error. Email mode needs only non-blank text, while phone mode needs
     * isValidPhone.
     */
    private fun submit() {
        // A null pick becomes a single space, which fails both checks and so always leads to an
        // error message.
        val data = pickedCredentialId?.trim()?.toString() ?: " "

        if (loginType == 1) {
            if (ViewUtils.isNotBlankText(data)) {
                openLoginRegistration(
                    data,
                    loginType
                )
            } else {
                showError("Check entered email!")
            }
        } else {
            if (ViewUtils.isValidPhone(data)) {
                openLoginRegistration(
                    data,
                    loginType
                )
            } else {
                showError("Check entered number!")
            }
        }
    }

    /**
     * True when a mobile or email is stored, unless the user chose another account with
     * onResetClick.
     */
    private fun hasStoredLogin(): Boolean {
        return if (credentialsDismissed) {
            false
        } else {
            ViewUtils.isNotNullOrEmpty(viewModel.getDataManager().getUserMobile()) ||
                    ViewUtils.isNotNullOrEmpty(viewModel.getDataManager().getUserEmail())
        }
    }

    /**
     * Requires at least 10 characters and checks only the first 10. Example: "98765" returns false
     * at once, while "9876543210xx" checks "9876543210".
     */
    private fun hasValidStoredPhone(): Boolean {
        val saved = viewModel.getDataManager().getUserMobile() ?: return false
        val mobile = saved.takeIf { it.length >= 10 }?.take(10) ?: return false
        return ViewUtils.isValidPhone(mobile)
    }

    private fun resolvePhoneNumber() {
        phoneNumber = if (hasValidStoredPhone()) {
            if (viewModel.getDataManager().getUserMobile()?.take(10) == viewModel.getDataManager().getLastLoginIdentifier()) {
                viewModel.getDataManager().getUserMobile()?.take(10)
            } else {
                viewModel.getDataManager().getUserEmail()
            }
        } else {
            viewModel.getDataManager().getUserEmail()
        }
    }

    /**
     * Hands the base class the view model owned by LoginLandingActivityViewModel's own
     * getBaseViewModel.
     */
    override fun getBaseViewModel(): BaseViewModel {
        return viewModel.getBaseViewModel()
    }

    /**
     * Supplies the carousel pages: a fixed count of three, each a SplashRevampFragment built for
     * its position.
     */
    private inner class LoginPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun createFragment(position: Int): Fragment {
            return createItemFragment(position)
        }

        fun createItemFragment(position: Int): SplashRevampFragment {
            return SplashRevampFragment.newInstance(position)
        }

        override fun getItemCount(): Int {
            return 3
        }

    }

    /**
     * Writes every extra that readIntentExtras requires, so its all-or-nothing check passes. A
     * null or empty country code is stored as "IN", which keeps that key present.
     */
    fun start(
        context: Context,
        loginType: Int,
        toShowAlternateOption: Int,
        isRetryViaCallEnabled: Int,
        isMobileVerificationRequired: Int,
        isParentLoginAvailable: Int,
        countryCode: String?,
        otpMandate: Int,
        guestLoginEnabled: Int
    ) {
        val intent = Intent(context, LoginLandingActivity::class.java)
        intent.putExtra("param_login_type", loginType)
        intent.putExtra("param_to_show_alternate_options", toShowAlternateOption)
        intent.putExtra("param_is_retry_via_call_enabled", isRetryViaCallEnabled)
        intent.putExtra("param_is_mobile_verification_required", isMobileVerificationRequired)
        intent.putExtra("param_is_parent_login_available", isParentLoginAvailable)
        intent.putExtra("param_otp_mandate", otpMandate)
        intent.putExtra("param_guest_login_enabled", guestLoginEnabled)

        if (ViewUtils.isNotNullOrEmpty(countryCode)) {
            intent.putExtra("param_country_code", countryCode)
        } else intent.putExtra("param_country_code", "IN")
        context.startActivity(intent)
    }

    companion object {
        /**
         * CLEAR_TASK with NEW_TASK makes the splash screen the only activity in a fresh task.
         */
        fun getSplashIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, KSplashActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * Opens this screen as the root of a fresh task, clearing everything else.
         */
        fun getLoginIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, LoginLandingActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * The PARAM_EXIT_APP extra makes handleDeeplink finish the screen at once. CLEAR_TOP also
         * clears any activities above an existing instance of this screen.
         */
        fun getExitAppIntent(activity: BaseActivity): Intent {
            val intent = Intent(activity, LoginLandingActivity::class.java)
            intent.putExtra("PARAM_EXIT_APP", 1)
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
