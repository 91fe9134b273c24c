/*
 * Acts on a survey status JSON result. If the collector is open, it stores the result of
 * SMFeedbackFragment.n for the title and html in ValmeraApplication and opens SMSurveyActivity
 * with the hash. If the collector is closed, it clears that stored fragment.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.content.Intent
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import com.surveymonkey.surveymonkeyandroidsdk.a.c
import org.json.JSONException
import org.json.JSONObject

class SurveyStatusTask(val surveyTitle: String, val activity: BatchDetailsActivity, val hash: String) : c() {

    override fun onPostExecute(o: Any) {
        // The result must be a JSONObject; any other type throws ClassCastException here.
        processSurveyStatus(o as JSONObject)
    }

    protected fun processSurveyStatus(data: JSONObject) {
        // A missing key throws JSONException, which is only printed, so nothing opens and the
        // stored fragment stays as it was.
        try {
            val jsonSurveyStatus = data.getJSONObject("survey_status")
            val json = data.getString("html")
            val closed = jsonSurveyStatus.getBoolean("collector_closed")
            if (!closed) {
                ValmeraApplication.feedbackFragment = SMFeedbackFragment.n(surveyTitle, json, true)
                activity.startActivity(Intent(activity, SMSurveyActivity::class.java).putExtra("PARAM_SURVEY_MONKEY_HASH", hash).putExtra("PARAM_SURVEY_MONKEY_SCREEN", "BATCH"))

            } else {
                ValmeraApplication.feedbackFragment = null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
