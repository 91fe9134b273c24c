package com.surveymonkey.surveymonkeyandroidsdk.b;

import org.json.JSONObject;

/** Stand-in for the SurveyMonkey SDK's utilities (obfuscated name b_2; the SDK is not served here). */
public class b_2 {

    /** The survey's address for a survey hash, the custom variables as its query. */
    public static String i(String surveyHash, JSONObject customVariables) {
        return "survey:" + surveyHash + "?" + (customVariables == null ? "" : customVariables.toString());
    }
}
