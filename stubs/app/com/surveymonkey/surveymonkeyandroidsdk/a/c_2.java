package com.surveymonkey.surveymonkeyandroidsdk.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SurveyMonkey SDK's survey-status task (obfuscated name c_2; the SDK is not
 * served here). The survey service can't be reached, so every survey's collector answers closed:
 * onPostExecute gets {"survey_status":{"collector_closed":true},"html":""} on the main thread.
 */
public abstract class c_2 {

    protected void onPostExecute(Object result) {
    }

    public final void execute(String... urls) {
        JSONObject result = new JSONObject();
        try {
            result.put("survey_status", new JSONObject().put("collector_closed", true));
            result.put("html", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
    }
}
