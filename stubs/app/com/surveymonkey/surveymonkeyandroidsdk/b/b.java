package com.surveymonkey.surveymonkeyandroidsdk.b;

import org.json.JSONObject;

/** Stand-in for the SurveyMonkey SDK's utilities (obfuscated name b; the SDK is not served here). */
public class b {

    /** The survey's address for a survey hash, the custom variables as its query. */
    public static String i(String surveyHash, JSONObject customVariables) {
        return "survey:" + surveyHash + "?" + (customVariables == null ? "" : customVariables.toString());
    }
}
