/*
 * Runs a three-page login pager (login form, account page, OTP page) and picks the page from a
 * deeplink's action or from fragment callbacks. onCreate gets org settings from the view model's
 * cache or fetches them. Only once settings are known does setupPager build the adapter and call
 * navigateToLevel. That method sets the current page and often posts a delayed push of prefilled
 * credentials or flags into the fragment at that index. The Next button and system back go to
 * whichever page implements LoginNavigator, and OTP submission goes to a lazily built presenter.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.databinding.ActivityLoginBottomSheetBinding
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.getCountryCode
import co.valmera.app.ui.common.utils.isNotNullAndNotEmpty
import co.valmera.app.utils.AppConstants
import timber.log.Timber
import java.util.TimeZone

class LoginBottomSheetActivity : BaseActivity(),
    OtpFragment.OtpNavigationListener,
    OtpFragment.OtpSubmitListener,
    LoginFragment.LoginListener,
    LoginBottomSheetFragment.LoginCallback {

    private lateinit var binding: ActivityLoginBottomSheetBinding
    /**
     * Stays null until loadOrgSettings or the observer sets it; setupPager reads it to configure
     * page 1.
     */
    private var orgSettings: OrgSettingsResponse? = null
    private lateinit var viewModel: LoginV2ViewModel

    /**
     * Lazy so that viewModel, a lateinit set in onCreate, is assigned before the presenter is
     * first built; touching it earlier would throw.
     */
    private val presenter: OtpFragment.OtpSubmitListener by lazy {
        OtpSubmitPresenter(this, viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection has to come before the next line, which reads vmFactory.
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[LoginV2ViewModel::class.java]

        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding.btnNext.setOnClickListener(::onNextClick)
        binding.btnHideKeyboard.setOnClickListener(::onHideKeyboardClick)

        // This is null when the activity starts without this extra, and setupPager then falls back
        // to "level_1".
        val deeplinkModel = intent?.extras?.getParcelable<DeeplinkModel>("DEEPLINK_MODEL")
        loadOrgSettings(deeplinkModel)
    }

    /**
     * Both branches end in setupPager: directly when a cached response exists, or through
     * OrgSettingsObserver after the fetch.
     */
    private fun loadOrgSettings(deeplinkModel: DeeplinkModel?) {
        val orgSettingResponse = viewModel.getCachedOrgSettings()
        if (orgSettingResponse == null) {
            Timber.w("OrgSettingsResponse not found saved. Making API call!!")
            // The observer is tied to this activity's lifecycle, and each SUCCESS or ERROR
            // emission rebuilds the pager and navigates again.
            viewModel.fetchOrgSettings(getCountryCode(this), TimeZone.getDefault().id).observe(
                this,
                OrgSettingsObserver(this, deeplinkModel)
            )
        } else {
            Timber.i("OrgSettingsResponse found saved!!")
            orgSettings = orgSettingResponse
            setupPager(deeplinkModel)
        }
    }

    private fun setupPager(deeplinkModel: DeeplinkModel?) {
        // paramOne picks the starting level; with no deeplink the action is "level_1", which opens
        // page index 1.
        val authAction = deeplinkModel?.paramOne ?: "level_1"
        val data1 = deeplinkModel?.paramTwo
        // paramTwo goes under "data1", which level_1 reads when no prefilled credential is present
        // and which verification_only and continue_with_prefilled read directly.
        val bundle = Bundle().apply {
            putString(PARAM_KEY_1, data1)
        }
        // Fragment order fixes the indices 0, 1 and 2 that navigateToLevel and the show helpers
        // hard-code, so reordering breaks them.
        val tabAdapter = TabPagerAdapter(supportFragmentManager).apply {
            addFragment(LoginFragment())

            // This local shadows the field and holds only the nested data, which may be null even
            // when a response exists.
            val orgSettings = orgSettings?.data
            addFragment(
                LoginBottomSheetFragment.newInstance(
                    // Fallback settings when no org settings are available
                    orgSettings ?: OrgSettingsResponse.OrgSettings().apply {
                        toShowAlternateOption = AppConstants.YesNo.NO.value
                        guestLoginEnabled = AppConstants.YesNo.NO.value
                        parentLoginAvailable = AppConstants.YesNo.NO.value
                        loginType = 0
                        retryViaCallEnabled = AppConstants.YesNo.NO.value
                        mobileVerificationRequired = AppConstants.YesNo.NO.value
                        deviceCountry = null
                    }
                )
            )
            addFragment(OtpFragment())
        }

        // Navigation has to follow adapter assignment, because every branch sets currentItem or
        // reads getItem from this adapter.
        binding.viewPager.adapter = tabAdapter
        navigateToLevel(authAction, bundle)
    }

    private fun navigateToLevel(authAction: String, bundle: Bundle) {
        // An action that matches no branch leaves the pager on its current page and pushes
        // nothing.
        when (authAction) {
            "level_0" -> {
                binding.viewPager.currentItem = 0
                // The update runs DELAY_POST (200 ms) later on this thread's looper, so each
                // target method first returns if the activity is finishing.
                Handler().postDelayed(::showLoginForm, DELAY_POST)
            }
            "level_1" -> {
                binding.viewPager.currentItem = 1
                // onCredentialsSelected and onActivityResult fill the prefilled key, while a
                // deeplink fills "data1".
                val prefilledCred = bundle.getString(PARAM_PREFILLED_CREDENTIALS) ?: bundle.getString(PARAM_KEY_1)
                // With a null or empty credential the page still changes, but the account fragment
                // gets nothing.
                if (prefilledCred.isNotNullAndNotEmpty()) {
                    Handler().postDelayed({ showAccountFragment(bundle, prefilledCred) }, DELAY_POST)
                }
            }
            "level_2" -> {
                binding.viewPager.currentItem = 2
                // Unlike the other branches, level_2 hands credentials to the OTP fragment at
                // once, with no delay.
                val prefilledCred = bundle.getString(PARAM_KEY_RECEIVED_OTP_DATA)
                if (prefilledCred.isNotNullAndNotEmpty()) {
                    (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(2)?.let {
                        (it as? OtpFragment)?.receivedCredentials = prefilledCred
                    }
                }
            }

            "verification_only" -> {
                // verification_only updates only the OTP page and marks a call retry as pending.
                binding.viewPager.currentItem = 2
                val credentials = bundle.getString(PARAM_KEY_1)
                if (credentials.isNotNullAndNotEmpty()) {
                    Handler().postDelayed({ showOtpFragment(credentials) }, DELAY_POST)
                }
            }

            "continue_with_prefilled" -> {
                // continue_with_prefilled also updates the account page and clears the pending
                // call retry.
                binding.viewPager.currentItem = 2
                val credentials = bundle.getString(PARAM_KEY_1)
                if (credentials.isNotNullAndNotEmpty()) {
                    Handler().postDelayed({ showOtpFragmentWithFlow(bundle, credentials) }, DELAY_POST)
                }
            }
        }
    }

    private fun showLoginForm() {
        if (isFinishing) return
        (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(0)?.let {
            (it as? LoginFragment)?.pageActivated = true
        }
    }

    private fun showAccountFragment(bundle: Bundle, prefilledCred: String?) {
        if (isFinishing) return
        (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(1)?.let {
            // With no flow in the bundle the default is 100; onCredentialsSelected never adds one,
            // while onActivityResult sends 101.
            val flowType = bundle.getInt(PARAM_NAVIGATION_FLOW, TYPE_PREV_DEFAULT)
            (it as? LoginBottomSheetFragment)?.prefilledCredentials = Pair(flowType, prefilledCred)
        }
    }

    private fun showOtpFragmentWithFlow(bundle: Bundle, prefilledCred: String?) {
        if (isFinishing) return
        (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(1)?.let {
            // Here the default is 101 (TYPE_PREV_OTP), so a deeplink's bundle, which carries no
            // flow, yields Pair(101, credentials).
            val flowType = bundle.getInt(PARAM_NAVIGATION_FLOW, TYPE_PREV_OTP)
            (it as? LoginBottomSheetFragment)?.prefilledCredentials = Pair(flowType, prefilledCred)
        }
        (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(2)?.let {
            it as? OtpFragment
        }?.apply {
            setRetryCallPending(false)
            receivedCredentials = prefilledCred
        }
    }

    private fun showOtpFragment(prefilledCred: String?) {
        if (isFinishing) return
        (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(2)?.let {
            it as? OtpFragment
        }?.apply {
            setRetryCallPending(true)
            receivedCredentials = prefilledCred
        }
    }

    override fun getLoadingState(): BaseViewModel = viewModel.getBase()

    private fun onNextClick(view: View) {
        // The early return handles a current page that is not a LoginNavigator; Next then does
        // nothing.
        val loginFragment: LoginNavigator? = (getCurrentLoginFragment() ?: return)
        loginFragment?.onContinue()
    }

    private fun onHideKeyboardClick(view: View) {
        hideKeyboard()
    }

    /**
     * Any exception from getItem or the cast gives null, which both callers treat as having no
     * navigator page.
     */
    private fun getCurrentLoginFragment(): LoginNavigator? = try {
        (binding.viewPager.adapter as? TabPagerAdapter)?.getItem(binding.viewPager.currentItem) as? LoginNavigator
    } catch (e: Exception) {
        null
    }

    /**
     * Back is consumed by the page's proceed whenever the current page is a LoginNavigator; only
     * otherwise does the default back run.
     */
    override fun onBackPressed() {
        val loginFragment = getCurrentLoginFragment()
        if (loginFragment == null) {
            super.onBackPressed()
            return
        }
        loginFragment.proceed()
    }

    override fun onCredentialsSelected(credentials: String?) {
        val bundle = Bundle().apply {
            credentials?.let { putString(PARAM_PREFILLED_CREDENTIALS, it) }
        }
        navigateToLevel("level_1", bundle)
    }

    /**
     * A guest choice follows the same path as picking credentials.
     */
    override fun onGuestSelected(credentials: String?) {
        onCredentialsSelected(credentials)
    }

    /**
     * The submitted credentials move the pager to the OTP page through level_2.
     */
    override fun onCredentialsSubmitted(credentials: String) {
        val bundle = Bundle().apply {
            putString(PARAM_KEY_RECEIVED_OTP_DATA, credentials)
        }
        navigateToLevel("level_2", bundle)
    }

    /**
     * An empty bundle returns to the account page without pushing any credential.
     */
    override fun onRetryViaSms() {
        navigateToLevel("level_1", Bundle())
    }

    override fun onRetryViaCall() {
        // Calling super skips this class's override, so the activity goes back directly instead of
        // through the page's proceed.
        super.onBackPressed()
    }

    override fun submitOtp(contactNo: String, countryCode: String?, type: Int, time: Long, resend: Boolean) {
        presenter.submitOtp(contactNo, countryCode, type, time, resend)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code with RESULT_OK is handled here, and a missing "param_email_num"
        // extra makes it do nothing.
        if (requestCode == SELECT_ACCOUNT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("param_email_num")?.let { prefilledCred ->
                navigateToLevel("level_1", Bundle().apply {
                    putString(PARAM_PREFILLED_CREDENTIALS, prefilledCred)
                    putInt(PARAM_NAVIGATION_FLOW, TYPE_PREV_OTP)
                })
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private class OrgSettingsObserver(
        private val activity: LoginBottomSheetActivity,
        private val model: DeeplinkModel?
    ) : Observer<Resource<*>> {

        /**
         * SUCCESS and ERROR run the same steps, turning off progress and building the pager; on
         * error the data may be null, so page 1 gets the fallback settings.
         */
        override fun onChanged(resource: Resource<*>) {
            when (resource.status) {
                // LOADING only turns on the shared progress indicator, and other statuses are
                // ignored.
                ResourceStatus.LOADING -> activity.viewModel.getBase().setProgress(true)
                ResourceStatus.SUCCESS -> {
                    activity.viewModel.getBase().setProgress(false)
                    activity.apply {
                        orgSettings = resource.data as OrgSettingsResponse?
                        setupPager(model)
                    }
                }
                ResourceStatus.ERROR -> {
                    activity.viewModel.getBase().setProgress(false)
                    activity.apply {
                        orgSettings = resource.data as OrgSettingsResponse?
                        setupPager(model)
                    }
                }
                else -> {}
            }
        }

    }

    companion object {
        /**
         * The delay in milliseconds before navigateToLevel pushes data into a page.
         */
        private const val DELAY_POST = 200L
        private const val PARAM_KEY_1 = "data1"
        private const val PARAM_KEY_RECEIVED_OTP_DATA = "received"
        private const val PARAM_NAVIGATION_FLOW = "param_navigation_flow"
        private const val PARAM_PREFILLED_CREDENTIALS = "param_prefilled_cred"
        private const val SELECT_ACCOUNT_REQ_CODE = 1378
        /**
         * Flow markers that go into the account fragment's prefilledCredentials pair as its first
         * value.
         */
        private const val TYPE_PREV_DEFAULT = 100
        private const val TYPE_PREV_OTP = 101
    }
}
