/*
 * Resets Firebase's static state on every app start by clearing FirebaseApp instances and nulling
 * three static store fields through reflection. Only then does it run the normal start.
 */
package co.valmera.app.testing;

import co.valmera.app.ValmeraApplication;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties): Firebase starts anew, as at each start of
 * the app. Firebase keeps its app and its topic and token stores in statics, and the app starts
 * FirebaseApp only when none exists, so every test would share the first test's: a store whose
 * preferences write Robolectric's reset cut off after a test waits for it for ever, with the store's
 * lock held, and a later test's topic or token call waits behind it.
 */
public class TestValmeraApplication extends ValmeraApplication {

    @Override
    public void onCreate() {
        // This has to come before super.onCreate, so the app's check for an existing FirebaseApp
        // finds none and starts a new one.
        FirebaseApp.clearInstancesForTest();
        forget("com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference");
        forget("com.google.firebase.messaging.FirebaseMessaging", "store");
        forget("com.google.firebase.iid.FirebaseInstanceId", "store");
        super.onCreate();
    }

    /**
     * Sets a static field to null. A missing class or field throws IllegalStateException, so the
     * app fails to start instead of silently keeping the old store.
     */
    private static void forget(String type, String field) {
        try {
            Field f = Class.forName(type).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
