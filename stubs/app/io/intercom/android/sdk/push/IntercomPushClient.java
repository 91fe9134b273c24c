package io.intercom.android.sdk.push;

import android.app.Application;

/** Stand-in for Intercom's push registration (see Intercom): sends nothing. */
public class IntercomPushClient {
    public void sendTokenToIntercom(Application application, String token) {
    }
}
