package com.clevertap.android.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for CleverTap's SDK (analytics and push campaigns, not served here): one instance per
 * process; profiles and push tokens go nowhere, and no push click is ever reported.
 */
public class CleverTapAPI {

    private static CleverTapAPI instance;

    public static void changeCredentials(String accountId, String token) {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) instance = new CleverTapAPI();
        return instance;
    }

    public void setCTPushNotificationListener(CTPushNotificationListener listener) {
    }

    public void pushProfile(Map<String, Object> values) {
    }

    public void pushFcmRegistrationId(String token, boolean register) {
    }
}
