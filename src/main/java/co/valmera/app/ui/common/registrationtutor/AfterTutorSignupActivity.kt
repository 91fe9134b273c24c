/*
 * Shows the welcome screen after tutor sign-up. The continue button opens the tutor home or the
 * login landing, depending on the stored login mode, then finishes so back does not return here.
 */
package co.valmera.app.ui.common.registrationtutor

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.edut.R

/**
 * Where onboarding leads a tutor: a welcome with one way on, to the tutor home when signed in,
 * else to the login landing (a tutor registers there with an OTP).
 */
class AfterTutorSignupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_tutor_signup)
        findViewById<Button>(R.id.btn_after_signup_continue).setOnClickListener {
            // The login mode is read at click time, so a session saved while this screen was open
            // still counts.
            val loggedIn = (application as co.valmera.app.ValmeraApplication).appComponent.dataManager().getLoginMode() ==
                co.valmera.app.utils.AppConstants.LoginMode.MODE_LOGGED_IN.type
            startActivity(Intent(this, if (loggedIn) HomeActivity::class.java else LoginLandingActivity::class.java))
            finish()
        }
    }

    /**
     * No view model backs this screen.
     */
    override fun getBaseViewModel(): BaseViewModel? = null
}
