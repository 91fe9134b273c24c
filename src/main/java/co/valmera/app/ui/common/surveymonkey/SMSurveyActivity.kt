package co.valmera.app.ui.common.surveymonkey

import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.edut.R

/**
 * Shows the SurveyMonkey survey a home or batch page names (PARAM_SURVEY_MONKEY_HASH), in the
 * SurveyFeedbackFragment dialog; its host view is this screen's fragment_container.
 */
class SMSurveyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sm_survey)
        if (savedInstanceState == null) {
            SurveyFeedbackFragment().show(supportFragmentManager, "SurveyFeedbackFragment")
        }
    }
}
