package com.surveymonkey.surveymonkeyandroidsdk;

import androidx.fragment.app.Fragment;

/** Stand-in for SurveyMonkey's survey fragment (SDK not served here): it shows no survey. */
public class SMFeedbackFragment extends Fragment {

    public static final String TAG = "SMFeedbackFragment";

    /** The fragment of a survey (SDK name n = newInstance): it shows no survey. */
    public static SMFeedbackFragment n(String surveyUrl, String html, boolean showCloseButton) {
        return new SMFeedbackFragment();
    }
}
