package com.surveymonkey.surveymonkeyandroidsdk;

import androidx.fragment.app.Fragment;

/** Stand-in for the SurveyMonkey SDK's entry (obfuscated name d): the survey fragment of a survey hash. */
public class d {

    public static Fragment a(String surveyHash) {
        return new SMFeedbackFragment();
    }
}
