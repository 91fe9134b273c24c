package io.intercom.android.sdk;

import android.app.Application;

/**
 * Stand-in for Intercom's support-chat SDK (not served here): initialising and logging out do
 * nothing; there is no messenger to show, so the message composer opens nothing.
 */
public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void logout() {
    }

    public void displayMessageComposer(String initialMessage) {
    }

    /** There is no messenger here: opens nothing. */
    public void displayMessenger() {
    }
}
