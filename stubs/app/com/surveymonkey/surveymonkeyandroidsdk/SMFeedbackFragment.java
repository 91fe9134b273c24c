package com.surveymonkey.surveymonkeyandroidsdk;

import androidx.fragment.app.Fragment;

/** Stand-in for SurveyMonkey's survey fragment (SDK not served here). */
public class SMFeedbackFragment extends Fragment {
}
