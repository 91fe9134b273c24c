package com.clevertap.android.sdk;

import android.app.Application;

/** Stand-in for CleverTap's activity tracking (see CleverTapAPI): tracks nothing. */
public class ActivityLifecycleCallback {
    public static void register(Application application) {
    }
}
