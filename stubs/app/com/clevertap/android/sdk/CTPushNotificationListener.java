package com.clevertap.android.sdk;

import java.util.HashMap;

/** Stand-in for CleverTap's push-click callback (see CleverTapAPI). */
public interface CTPushNotificationListener {
    void onNotificationClickedPayloadReceived(HashMap<String, Object> payload);
}
