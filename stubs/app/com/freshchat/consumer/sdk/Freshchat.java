package com.freshchat.consumer.sdk;

import android.content.Context;

/**
 * Stand-in for Freshchat's support-chat SDK (not served here): there is no chat to show and push
 * tokens go nowhere.
 */
public class Freshchat {

    private static final Freshchat INSTANCE = new Freshchat();

    public static Freshchat getInstance(Context context) {
        return INSTANCE;
    }

    public static void resetUser(Context context) {
    }

    public void setPushRegistrationToken(String token) {
    }

    /** There is no support chat here: shows nothing. */
    public static void showConversations(Context context, ConversationOptions options) {
    }

    /** There are no FAQs here: shows nothing. */
    public static void showFAQs(Context context, FaqOptions options) {
    }
}
