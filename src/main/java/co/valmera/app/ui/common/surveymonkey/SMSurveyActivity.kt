/*
 * Adds the feedback fragment held by the application to its container once, and leaves if none is
 * held.
 */
package co.valmera.app.ui.common.surveymonkey

import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment

/**
 * Shows the SurveyMonkey survey a home, batch or course page names (PARAM_SURVEY_MONKEY_HASH):
 * the survey fragment the page built for it when its collector answered open
 * (ValmeraApplication.feedbackFragment), in this screen's fragment_container.
 */
class SMSurveyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sm_survey)
        // After recreation the fragment manager restores the survey, so it is not added twice.
        if (savedInstanceState == null) {
            // Without a survey fragment, the screen finishes at once.
            val survey = ValmeraApplication.feedbackFragment ?: return finish()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, survey, SMFeedbackFragment.TAG).commit()
        }
    }
}
