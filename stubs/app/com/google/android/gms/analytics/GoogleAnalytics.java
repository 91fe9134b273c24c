package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (its play-services-analytics-impl part is not served here): one
 * instance per process; it reports nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }
}
