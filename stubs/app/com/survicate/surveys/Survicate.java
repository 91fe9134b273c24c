package com.survicate.surveys;

import android.content.Context;

/** Stand-in for Survicate's survey SDK (not served here): shows no surveys. */
public class Survicate {
    public static void init(Context context) {
    }

    public static void reset() {
    }

    /** The screen the user is on, for the surveys shown there: none is shown. */
    public static void enterScreen(String screenName) {
    }
}
