/*
 * Base class for tests that drive the real app. Before each test it starts a fresh ApiStub server,
 * exposes its URL through the valmera.api system property, stores a device id, and arms a 5-minute
 * watchdog. After the test it cancels the watchdog, clears the property and stops the server.
 * await is the shared way to let asynchronous work finish: it alternates running the main looper
 * with checking a condition under ApiStub.LOCK. If a test hangs, stuck dumps every thread's stack
 * and ends the JVM at once.
 */
package co.valmera.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import co.valmera.app.ValmeraApplication;
import co.valmera.stub.ApiStub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A test of the running app: the API stand-in runs on localhost and the app's clients point at it
 * (system property valmera.api), as the start command does.
 */
public abstract class AppTest {

    /** A test still running after 5 minutes is stuck: its threads are printed and the run ends, so CI shows where. */
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "test-watchdog");
        // A daemon thread does not keep the JVM alive after the tests finish.
        t.setDaemon(true);
        return t;
    });

    protected ApiStub stub;
    private ScheduledFuture<?> watch;

    @Before
    public void startStub() throws Exception {
        String name = getClass().getName();
        // Each test arms its own timer, which the teardown cancels. The class name is captured so
        // the dump names the test class.
        watch = WATCHDOG.schedule(() -> stuck(name), 5, TimeUnit.MINUTES);
        stub = ApiStub.start();
        System.setProperty("valmera.api", stub.baseUrl());
        // the device's id, as a phone has one
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopStub() {
        // cancel(false) does not interrupt a watchdog that is already running; it only stops a
        // pending one.
        watch.cancel(false);
        // Clearing the property means a later test not built on this class never sees the URL of a
        // server that has stopped.
        System.clearProperty("valmera.api");
        stub.stop();
    }

    protected ValmeraApplication app() {
        // The cast holds only while the configured application is a ValmeraApplication or a
        // subclass of it.
        return (ValmeraApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // The looper is idled before every check, so even a condition that is already true runs
        // posted work once. Checking under ApiStub.LOCK keeps reads of the server's data from
        // overlapping its own changes. About 1000 rounds of 10 ms fit in the limit; a timeout or
        // an interrupt fails the test with AssertionError.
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

    private static void stuck(String test) {
        StringBuilder out = new StringBuilder("STUCK: " + test + " has run for 5 minutes; its threads:\n");
        // the blocked threads and the main thread last, where CI's tail of the output shows them
        List<Map.Entry<Thread, StackTraceElement[]>> threads = new ArrayList<>(Thread.getAllStackTraces().entrySet());
        // Keys are 0 for other threads, 1 for BLOCKED ones and 2 for the main thread, so the main
        // thread comes last even when blocked. List.sort is stable, so threads keep their original
        // order within a group.
        threads.sort(Comparator.comparingInt(e -> e.getKey().getName().contains("Main Thread") ? 2
                : e.getKey().getState() == Thread.State.BLOCKED ? 1 : 0));
        for (Map.Entry<Thread, StackTraceElement[]> e : threads) {
            out.append(e.getKey().getName()).append(' ').append(e.getKey().getState()).append('\n');
            StackTraceElement[] frames = e.getValue();
            // At most 30 frames per thread keep the dump short enough to read.
            for (int i = 0; i < Math.min(frames.length, 30); i++) out.append("    at ").append(frames[i]).append('\n');
        }
        System.out.println(out);
        System.out.flush();
        try {
            Thread.sleep(3000); // surefire hands the output on
        } catch (InterruptedException ignored) {
        }
        // halt ends the JVM at once with status 3, without shutdown hooks, so a thread that never
        // finishes cannot keep the run alive.
        Runtime.getRuntime().halt(3);
    }
}
