/*
 * Plays the stub server's HLS video in the online player activity under Robolectric. play() is the
 * shared wait: it advances both the main looper's clock and real time, because player work is not
 * limited to the main looper. Tests cover a plain link that plays with its 24 s duration, a sample
 * that finishes the activity at its 2 s limit and returns the sampling flag, and a course video
 * whose back press posts a view activity with its watch time and lowers the time left.
 */
package co.valmera.app.ui.common.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.edut.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnlineExoPlayerActivityTest extends AppTest {

    @Before
    public void login() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    /** Runs the main looper and the clock the player follows, with the wall clock, until the condition holds. */
    public static void play(BooleanSupplier condition) {
        // A 15 s wall-clock deadline bounds the loop; once it passes, the assertion fails with the
        // message timed out.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper's clock forward 20 ms and also sleeps 20 ms of real
            // time, so both posted main-thread work and work on other threads get to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    private static Player player(OnlineExoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private String url() {
        return stub.baseUrl() + "videos/kin01/master.m3u8";
    }

    /** DeeplinkRouter's EXO_PLAYER_VIDEOS link: only the video's url. */
    private Intent link() {
        ContentBaseModel content = new ContentBaseModel();
        content.setUrl(url());
        // The content has only its url set, so the url is the only content field the player gets
        // from this intent.
        return OnlineExoPlayerActivity.Companion.getNewIntent(app(), content, 2, false);
    }

    @Test
    public void linkedVideoPlaysFromTheServer() {
        OnlineExoPlayerActivity activity = Robolectric.buildActivity(OnlineExoPlayerActivity.class, link()).setup().get();
        Player player = player(activity);
        // Being ready is not enough: a position past 1000 ms shows that playback has actually
        // advanced.
        play(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 1000);
        assertEquals(24000, player.getDuration());
    }

    @Test
    public void sampleStopsAtItsLimit() {
        // BASIC_EXO_PLAYER_VIDEOS with a sampling limit of 2 s
        Intent intent = link().putExtra("PARAM_SAMPLING_DURATION", 2000L).putExtra("PARAM_SAMPLING_ENABLED", true);
        OnlineExoPlayerActivity activity = Robolectric.buildActivity(OnlineExoPlayerActivity.class, intent).setup().get();
        Player player = player(activity);
        play(() -> player.getPlaybackState() == Player.STATE_READY);
        // Right after becoming ready the 2000 ms sample has only begun, so the activity must not
        // be finishing yet.
        assertFalse(activity.isFinishing());
        play(activity::isFinishing);
        // When the sample ends, the result intent returns the sampling flag to the caller.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("PARAM_SAMPLING_ENABLED", false));
    }

    @Test
    public void courseVideoWatchStatsReachTheServer() {
        // seeded is the object held in the stub data, not a copy, so a change the server makes to
        // it in place is seen by the last wait.
        JsonObject seeded = stub.data.getAsJsonArray("videoContents").get(0).getAsJsonObject();
        ContentBaseModel content = new Gson().fromJson(seeded, ContentBaseModel.class);
        content.setUrl(url());
        // Only the seeded content's url is replaced, pointing it at the stub playlist; its other
        // fields match the server's record.
        ActivityController<OnlineExoPlayerActivity> controller = Robolectric.buildActivity(OnlineExoPlayerActivity.class,
                OnlineExoPlayerActivity.Companion.buildIntent(app(), content, -1, null, true)).setup();
        Player player = player(controller.get());
        // More than 3000 ms of playback leaves margin for the check below, which expects at least
        // 2000 ms of watch time.
        play(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 3000);
        // The back press ends the watch session whose view the next wait expects on the server.
        controller.get().onBackPressed();
        // the view with its watch time reaches the server, and the watch time left goes down
        play(() -> stub.data.getAsJsonArray("subscriberActivities").size() > 0);
        JsonObject view = stub.data.getAsJsonArray("subscriberActivities").get(0).getAsJsonObject();
        assertEquals("view", view.get("activityType").getAsString());
        assertTrue(view.get("duration").getAsLong() >= 2000);
        // The wait reads the seeded object directly, so it sees the server lowering the time left
        // without making another request.
        play(() -> seeded.get("videoDurationAvailable").getAsLong() < 600000);
    }
}
