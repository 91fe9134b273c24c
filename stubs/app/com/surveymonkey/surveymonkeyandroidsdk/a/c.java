package com.surveymonkey.surveymonkeyandroidsdk.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SurveyMonkey SDK's survey-status task (obfuscated name c; the SDK is not
 * served here). The survey service can't be reached, so a survey's collector answers closed:
 * onPostExecute gets {"survey_status":{"collector_closed":true},"html":""} on the main thread. Only
 * a test's own call to {@link #answerNextOpen} makes the next check of that survey answer open,
 * once, with an empty page.
 */
public abstract class c {

    private static String nextOpen;

    /** For a test: the next status check of this survey (its hash) answers its collector open. */
    public static synchronized void answerNextOpen(String surveyHash) {
        nextOpen = surveyHash;
    }

    private static synchronized boolean takeOpen(String url) {
        boolean open = nextOpen != null && url != null && url.startsWith("survey:" + nextOpen + "?");
        if (open) nextOpen = null;
        return open;
    }

    protected void onPostExecute(Object result) {
    }

    public final void execute(String... urls) {
        JSONObject result = new JSONObject();
        try {
            result.put("survey_status", new JSONObject().put("collector_closed", !takeOpen(urls.length > 0 ? urls[0] : null)));
            result.put("html", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
    }
}
