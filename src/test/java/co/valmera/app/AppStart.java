/*
 * Walks the app from its launcher through each screen it opens on its own, under Robolectric with
 * the ApiStub server running. Every screen is saved under target/start as a PNG and a text file,
 * and each step is logged. start resolves the package's launch intent, builds that activity, lets
 * the main looper run, records the screen, then waits for the next activity it starts and loops on
 * that intent. record draws the window's decor view into a bitmap and gathers the visible texts
 * through collectText. say prints each line and appends it to start.log, which start empties
 * first.
 */
package co.valmera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.valmera.app.testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric creates ValmeraApplication from the manifest, with the
 * API stand-in running, and launches the manifest's launcher activity; then it follows the
 * activities the app starts, writing each screen's picture and visible text to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ValmeraApplication.class)
public class AppStart extends AppTest {

    /**
     * Appears only in the log message given when no launch intent resolves.
     */
    private static final String LAUNCHER = "co.valmera.app.ui.common.splash.KSplashActivity";
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // say always appends, so the previous run's log is deleted for each run to start empty.
        new File(out, "start.log").delete();
        ValmeraApplication app = app();
        say("Application " + app.getClass().getName() + " created; API stand-in at " + stub.baseUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no launch intent the run logs why and returns, so the test passes without recording
        // any screen.
        if (intent == null) {
            say("The launcher " + LAUNCHER + " is not built yet: it sits in the compile cycle around utils/DeeplinkRouter.kt.");
            return;
        }
        // At most 10 screens are followed, so a pair of screens that keep opening each other still
        // ends. A null intent, meaning nothing was started in time, also ends the loop.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // An implicit intent names no class Robolectric could build, so the walk stops there.
            if (intent.getComponent() == null) {
                say("The app asks the system for " + intent.getAction() + "; the start ends here.");
                return;
            }
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A condition that is already true makes await idle the main looper once and return,
            // so work the screen posted during setup runs before it is drawn.
            await(() -> true);
            record(screen, activity);
            // the next screen may come after an answer of the stand-in or a delay (the launcher's 1.5 s)
            long end = System.currentTimeMillis() + 5_000;
            // Each 100 ms idleFor advances the main looper's clock, so a delayed start fires after
            // enough rounds: a 1.5 s delay needs 15. The sleep lets background threads, such as
            // network calls, move on.
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // This takes the intent off the queue. It is null when nothing started within the 5 s,
            // which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private void record(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1 by 1 bitmap.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Screen 3 of KSplashActivity gives "03-KSplashActivity", so the files sort in the order
        // the screens were reached.
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        Files.write(new File(out, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        say("Screen " + name + ":\n" + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // Returning here skips the whole subtree, so a visible child inside a hidden parent is
        // left out too.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private void say(String line) throws Exception {
        System.out.println(line);
        // CREATE with APPEND makes the first call create the file and every later one add to its
        // end.
        Files.write(new File(out, "start.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }
}
