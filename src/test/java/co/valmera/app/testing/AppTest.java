package co.valmera.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import co.valmera.app.ValmeraApplication;
import co.valmera.stub.ApiStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A test of the running app: the API stand-in runs on localhost and the app's clients point at it
 * (system property valmera.api), as the start command does.
 */
public abstract class AppTest {

    protected ApiStub stub;

    @Before
    public void startStub() throws Exception {
        stub = ApiStub.start();
        System.setProperty("valmera.api", stub.baseUrl());
        // the device's id, as a phone has one
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopStub() {
        System.clearProperty("valmera.api");
        stub.stop();
    }

    protected ValmeraApplication app() {
        return (ValmeraApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (ApiStub.LOCK) {
                if (condition.getAsBoolean()) return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
