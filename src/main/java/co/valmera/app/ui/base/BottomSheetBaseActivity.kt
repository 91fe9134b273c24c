/*
 * Hosts a bottom sheet chosen from a DeeplinkModel in the launching intent. A sign-up deeplink
 * adds a sign-up sheet into the container, the UTIL_BROWSER screen shows a restart sheet, and any
 * other model closes the activity. Sign-up callbacks go to a lazily built Presenter that shares
 * this activity's view model, so that view model must be assigned in onCreate before any callback
 * arrives. Tapping the empty area or cancelling the restart sheet goes back.
 */
package co.valmera.app.ui.base

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.RestartBottomSheet
import co.valmera.app.ui.common.signup.bottomsheet.Presenter
import co.valmera.app.ui.common.signup.bottomsheet.SignUpBottomSheet
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import timber.log.Timber
import java.util.HashMap
import java.util.Locale

class BottomSheetBaseActivity : BaseActivity(), RestartBottomSheet.CancelListener, SignUpBottomSheet.BottomSheetListener {

    private lateinit var viewModel: BottomSheetBaseActivityViewModel

    /**
     * Built on first access. Reading it before onCreate assigns viewModel would throw
     * UninitializedPropertyAccessException.
     */
    private val signUpPresenter by lazy {
        Presenter(this, viewModel)
    }

    override fun getBaseViewModel(): BaseViewModel? {
        return viewModel.base
    }

    override fun onCloseClicked() {
        getSignUpListener().onCloseClicked()
    }

    override fun onOtpVerified(contactNo: String, userType: String, nodeId: Long) {
        getSignUpListener().onOtpVerified(contactNo, userType, nodeId)
    }

    override fun onRestartCancelled() {
        onBackPressed()
    }

    private fun getSignUpListener(): SignUpBottomSheet.BottomSheetListener {
        return signUpPresenter
    }

    /**
     * Handle deeplink here: Signup or any other
     */
    private fun handleDeeplink() {
        val deeplinkModel = intent?.extras?.getParcelable<DeeplinkModel>("DEEPLINK_MODEL")

        // paramOne is lowercased before the comparison, so "SignUp" and "SIGNUP" both become
        // "signup" and match the alias.
        val screenName = deeplinkModel?.paramOne?.toLowerCase(Locale.getDefault())

        if (screenName == DeeplinkScreen.SIGNUP.alias) {
            // The !! cannot fail here, because a null model gives a null screenName, which cannot
            // equal the non-null alias.
            val fragment: Fragment = SignUpBottomSheet.newInstance(deeplinkModel!!)

            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .add(R.id.container, fragment, DeeplinkScreen.SIGNUP.alias)
                    .commit()

            deeplinkModel?.paramSource?.run {
                trackEvent("Sign up Click", this)
            }
        }else if (deeplinkModel?.screen?.equals("UTIL_BROWSER") == true){
            RestartBottomSheet.newInstance(deeplinkModel).show(supportFragmentManager,RestartBottomSheet::class.java.name)
        }
         else {
            Timber.e("Unrecognised DeeplinkModel received for BottomSheet: $deeplinkModel")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_bottom_sheet)
        viewModel = ViewModelProvider(this, vmFactory).get(BottomSheetBaseActivityViewModel::class.java)

        // Lock to portrait except on Android O
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // This runs only on a fresh start. After recreation, the fragment manager restores the
        // sheet itself, so handling the deeplink again would add a second sheet.
        if (savedInstanceState == null)
            handleDeeplink()
        findViewById<FrameLayout>(R.id.emptyView).setOnClickListener { onBackPressed() }
    }

    private fun trackEvent(name: String, params: String?) {
        // Analytics failures are logged and swallowed so they do not interrupt the deeplink flow.
        try {
            val map = HashMap<String, Any>()
            map["ACTION"] = name

            params?.let {
                map["source"] = it
            }

            AnalyticsManager.logEvent(map, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    companion object

}
