/*
 * Plays a resource video in YTPlayerActivity, checks its controls, simulates a blocked app being
 * present and then checks the watch-time report sent on exit. The play/pause button's drawable is
 * the signal for the player's state: the pause icon means playing, the play icon means paused.
 * After teardown, the started YoutubeAnalyticsService is run by hand, and its stored record must
 * carry the video id, the source and at least two seconds.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YTPlayerActivityTest extends AppTest {

    /**
     * Returns the resource id the play/pause button's background was inflated from. The test uses
     * it to tell playing (pause icon) from paused (play icon).
     */
    private static int background(YTPlayerActivity activity) {
        return shadowOf(activity.findViewById(R.id.play_pause_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsAResourceVideoPausesForABlockedAppAndReportsWatchTime() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        // The arguments include video id "kinematics-01", source id "501", source "batch" and
        // resource id 55.
        Intent intent = YTPlayerActivity.Launcher.createIntent(app(), false, true, "kinematics-01", "501", "batch", 55, null);
        ActivityController<YTPlayerActivity> controller = Robolectric.buildActivity(YTPlayerActivity.class, intent).setup();
        YTPlayerActivity activity = controller.get();

        // the player gets ready, loads the video and plays it with its controls
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_exo_pause_48, background(activity));
        assertEquals("Speed 1X", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        // The position bar is the second child of the seekbar container. After 5500 ms of looper
        // time it reads 5, in whole seconds.
        SeekBar position = (SeekBar) ((android.view.ViewGroup) activity.findViewById(R.id.youtube_player_seekbar)).getChildAt(1);
        assertEquals(5, position.getProgress());
        // This waits real wall-clock time rather than looper time. The final check only requires
        // at least two seconds watched.
        long start = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - start > 2500);

        // a blocked screen recorder is installed: the player pauses and a warning shows
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.example.screenrecorder";
        recorder.applicationInfo = new ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        shadowOf(activity.getPackageManager()).installPackage(recorder);
        // The fetch callback is called directly with the blocked names, skipping any network
        // fetch.
        activity.onBlockedPackagesFetched(new ArrayList<>(Arrays.asList("com.example.screenrecorder", "com.example.mirrorcast")));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The play icon shows that the player paused when the warning dialog appeared.
        assertEquals(R.drawable.ic_exo_play_48, background(activity));

        // leaving the player reports the seconds watched
        controller.pause().stop().destroy();
        Intent report = shadowOf(app()).getNextStartedService();
        // Checked before use so that a missing start fails clearly instead of with a
        // NullPointerException.
        assertNotNull(report);
        assertEquals(YoutubeAnalyticsService.class.getName(), report.getComponent().getClassName());
        Robolectric.buildService(YoutubeAnalyticsService.class, report).create().startCommand(0, 1);
        await(() -> stub.data.getAsJsonArray("youtubeWatch").size() == 1);
        JsonObject watched = stub.data.getAsJsonArray("youtubeWatch").get(0).getAsJsonObject();
        assertEquals("kinematics-01", watched.get("videoId").getAsString());
        assertEquals("batch", watched.get("source").getAsString());
        // The check is a lower bound because wall-clock timing varies between runs.
        assertTrue(watched.get("duration").getAsInt() >= 2);
    }
}
