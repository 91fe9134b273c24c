/*
 * Splash screen that decides where the user goes next and then hands off to the login landing
 * screen. On create it injects dependencies and attaches itself to the presenter. If navigation is
 * not skipped, a user who is not logged in triggers an org settings request whose result comes
 * back through onOrgSettingsLoaded, while a logged-in user gets a 1500 ms delayed
 * openLoginActivity. Each path that navigates starts the login landing screen and finishes this
 * activity, and the activity also supplies the country and time zone the presenter sends with the
 * request.
 */
package co.valmera.app.ui.common.splash

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import java.util.TimeZone
import javax.inject.Inject

class KSplashActivity : BaseActivity(), SplashView {

    @Inject lateinit var presenter: SplashPresenter<SplashView>
    @Inject lateinit var dataManager: DataManager

    private var handler: Handler? = null
    /**
     * Instance used only to call start, which receives this activity as its context.
     */
    private var loginNavigator = LoginLandingActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Injection has to come before onAttach, since presenter is a lateinit field that throws
        // if read before it is set.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        if (!shouldSkipNavigation())
            startNavigation()
    }

    private fun startNavigation() {
        if (!presenter.isLoggedIn())
            // Org id comes from a string resource, and toInt throws NumberFormatException if that
            // text is not a plain integer.
            getString(R.string.valmera_org_id).toInt()
                .run {
                    presenter.loadOrgSettings(
                        this, getString(R.string.valmera_org_code)
                    )
                }
        else {
            handler = Handler()
            handler?.postDelayed({
                openLoginActivity()
            }, 1500)
        }
    }


    override fun onOrgSettingsLoaded(
        data: OrgSettingsResponse.OrgSettings?,
    ) {
        // A null settings payload falls back to opening the login screen with default options.
        if (data != null) {
            // Server-provided country wins; an empty or null value falls back to the device's
            // telephony country.
            val deviceCountry = if (TextUtils.isEmpty(data.deviceCountry)) getDeviceCountry() else data.deviceCountry
            // Any loginType other than 1 is passed on as 0, e.g. 2 becomes 0.
            loginNavigator.start(
                this,
                if (data.loginType == 1) 1 else 0,
                data.toShowAlternateOption,
                data.isRetryViaCallEnabled,
                data.isMobileVerificationRequired,
                data.isParentLoginAvailable,
                deviceCountry,
                data.isManualOTP,
                data.guestLoginEnabled
            )
            finish()
        } else {
            openLoginActivity()
        }
    }

    override fun openLoginActivity(loginType: Int) {
        loginNavigator.start(
            this,
            loginType,
            AppConstants.YesNo.NO.value,
            AppConstants.YesNo.NO.value,
            AppConstants.YesNo.NO.value,
            AppConstants.YesNo.YES.value,
            getDeviceCountry(),
            AppConstants.YesNo.YES.value,
            AppConstants.YesNo.NO.value
        )
        finish()
    }

    override fun getActivityBinding(): BaseViewModel? {
        return null
    }

    override fun onDestroy() {
        // Drops the pending delayed open so it cannot start the login screen after this activity
        // is gone.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun getDeviceCountry(): String {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Prefers the network country, then the SIM country, and uses a fixed code when both are
        // empty.
        val countryCode: String = if (!TextUtils.isEmpty(tm.networkCountryIso))
            tm.networkCountryIso
        else if (!TextUtils.isEmpty(tm.simCountryIso))
            tm.simCountryIso
        else
            "IN"
        return countryCode
    }

    override fun getTimeZoneId(): String {
        return TimeZone.getDefault().id
    }
}
