/*
 * Opens PlayVideoActivity as a batch resource would and lets simulated main-looper time run. It
 * then tears the activity down and checks that teardown started YoutubeAnalyticsService. The test
 * runs that service by hand and checks the watch record it posts: video id, whole seconds watched,
 * source and source id. The order matters, because the service is only started on destroy and only
 * posts once it is run.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.playvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest extends AppTest {

    @Test
    public void playsABatchVideoAndReportsTheSecondsWatched() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // as the batch's resources tab opens a video that is not on YouTube's own players
        Intent intent = new Intent(app(), PlayVideoActivity.class).putExtra("PARAM_SOURCE", "Batch").putExtra("PARAM_SOURCE_ID", "501")
                .putExtra("PARAM_IS_HIDE_SUGGESTION", true).putExtra("PARAM_VIDEO_ID", "kinematics-01").putExtra("PARAM_VIDEO_RESOURCE_ID", 55);
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        // Runs the main-thread tasks queued during setup so that playback begins.
        shadowOf(Looper.getMainLooper()).idle();
        // 3500 ms of looper time later reports a duration of 3, so the seconds watched are whole
        // seconds with the half second dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        // The full lifecycle order is what triggers the analytics start.
        controller.pause().stop().destroy();
        // Robolectric only records the started service. It is not run, so it is built and started
        // explicitly below.
        Intent report = shadowOf(app()).getNextStartedService();
        assertEquals(YoutubeAnalyticsService.class.getName(), report.getComponent().getClassName());
        // startCommand takes flags 0 and startId 1.
        Robolectric.buildService(YoutubeAnalyticsService.class, report).create().startCommand(0, 1);
        await(() -> stub.data.getAsJsonArray("youtubeWatch").size() == 1);
        JsonObject watched = stub.data.getAsJsonArray("youtubeWatch").get(0).getAsJsonObject();
        assertEquals("kinematics-01", watched.get("videoId").getAsString());
        assertEquals(3, watched.get("duration").getAsInt());
        assertEquals("Batch", watched.get("source").getAsString());
        // The source id passes through unchanged as the string "501".
        assertEquals("501", watched.get("sourceId").getAsString());
    }
}
