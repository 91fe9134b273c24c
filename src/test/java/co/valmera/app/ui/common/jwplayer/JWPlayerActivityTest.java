/*
 * Plays course videos in JWPlayerActivity and checks what reaches stub.data. The checks cover the
 * view count after five seconds, the watch time left and position on close, a sampling limit that
 * ends the screen, and a bookmark and favourite flag for a video with no limit. Each test logs in,
 * builds the launch intent from a copy of a videoContents entry, waits for a_2.PLAYING, then
 * advances the main looper and real time together with play. Server-side effects arrive
 * asynchronously, so they are polled through awaitIdle rather than asserted at once.
 */
package co.valmera.app.ui.common.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.edut.R;

import com.google.gson.JsonObject;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.a_2;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JWPlayerActivityTest extends AppTest {

    /**
     * Runs before each test, so every screen starts with both an access and a refresh token
     * already stored.
     */
    @Before
    public void login() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setRefreshToken("ref-asha");
    }

    /** The intent DeeplinkRouter builds for JW_PLAYER_VIDEOS: no url, the video's key and its course content. */
    private Intent intent(String key, JsonObject content) {
        // PARAM_URL is put as an explicit null String, so the extra exists without a value. The
        // content travels as its JSON text.
        return new Intent(app(), JWPlayerActivity.class).putExtra("PARAM_URL", (String) null).putExtra("PARAM_KEY", key)
                .putExtra("PARAM_CONTINUE_LEARNING_DETAIL", content.toString())
                .putExtra("PARAM_FROM_COURSE", false).putExtra("PARAM_VIDEO_ORIENTATION", 1);
    }

    /**
     * Finds the videoContents entry by id and returns a deep copy, or null for an unknown id. A
     * test can change the copy without touching stub.data, and each call reads the current data,
     * which is why the polls call it again every time.
     */
    private JsonObject content(String contentId) {
        for (com.google.gson.JsonElement e : stub.data.getAsJsonArray("videoContents")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(contentId)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** Lets the given time pass, for the player's clock (the main looper) and for the screen's (the wall clock). */
    private static void play(long millis) throws InterruptedException {
        // Steps in 100 ms slices so the looper and the wall clock advance together. Values that
        // are not multiples of 100 round up: 250 runs three slices, t = 0, 100 and 200, so 300 ms
        // pass.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void awaitIdle(BooleanSupplier condition) {
        await(condition);
    }

    /**
     * Returns the newest subscriberActivities entry, or null while there are none. Callers test
     * for null before reading a field.
     */
    private JsonObject lastSubscriberActivity() {
        int n = stub.data.getAsJsonArray("subscriberActivities").size();
        return n == 0 ? null : stub.data.getAsJsonArray("subscriberActivities").get(n - 1).getAsJsonObject();
    }

    @Test
    public void courseVideoPlaysAndItsWatchTimeReachesTheServer() throws Exception {
        ActivityController<JWPlayerActivity> controller =
                Robolectric.buildActivity(JWPlayerActivity.class, intent("kin01", content("501"))).setup();
        JWPlayerActivity activity = controller.get();
        JWPlayerView player = activity.findViewById(R.id.jwplayer);
        // getVideoData gave the url; the stand-in read its playlists: two quality levels, 24 s
        awaitIdle(() -> player.getState() == a_2.PLAYING);
        play(6000);
        // Compared with 5 after six seconds of play, so the position is read in seconds.
        assertTrue(player.getPosition() >= 5);
        // the first view is counted after 5 s: views left go down on the server
        awaitIdle(() -> content("501").get("videoCountAvailable").getAsInt() < 5);
        awaitIdle(() -> lastSubscriberActivity() != null && lastSubscriberActivity().get("activityType").getAsString().equals("count"));

        // The watch-time updates checked below are awaited only after the lifecycle has run
        // through to destroy.
        controller.pause().stop().destroy();
        // the watch time left and the position reach the server (updateVideoContentDetails)
        awaitIdle(() -> content("501").get("videoDurationAvailable").getAsLong() < 600000);
        // The bound leaves room for at least five seconds watched. For example, 6000 ms watched
        // leaves 594000, which is under 595000.
        assertTrue(content("501").get("videoDurationAvailable").getAsLong() <= 600000 - 5000);
        // the subscriber's progress goes through SubscriberUpdateService
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(SubscriberUpdateService.class.getName(), service.getComponent().getClassName());
        // The start command uses flags 0 and start id 1.
        Robolectric.buildService(SubscriberUpdateService.class, service).create().startCommand(0, 1);
        // The newest activity changes from count to view once the service's report arrives,
        // carrying the watched duration and content 501.
        awaitIdle(() -> lastSubscriberActivity().get("activityType").getAsString().equals("view"));
        assertTrue(lastSubscriberActivity().get("duration").getAsLong() >= 5000);
        assertEquals(501, lastSubscriberActivity().get("contentId").getAsInt());
    }

    @Test
    public void sampleStopsAtItsLimit() throws Exception {
        // Editing the copy before building the intent applies sampling to this launch only;
        // stub.data keeps the unsampled entry.
        JsonObject content = content("501");
        content.addProperty("isSamplingEnabled", 1);
        content.addProperty("samplingDuration", 1500);
        JWPlayerActivity activity = Robolectric.buildActivity(JWPlayerActivity.class, intent("kin01", content)).setup().get();
        JWPlayerView player = activity.findViewById(R.id.jwplayer);
        awaitIdle(() -> player.getState() == a_2.PLAYING);
        // With a 1500 ms sample, the screen is still open after 500 ms. By 2000 ms in total it has
        // finished, paused the player and returned PARAM_SAMPLING_ENABLED as true.
        play(500);
        assertTrue(!activity.isFinishing());
        play(1500);
        assertTrue(activity.isFinishing());
        assertEquals(a_2.PAUSED, player.getState());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("PARAM_SAMPLING_ENABLED", false));
    }

    @Test
    public void unlimitedVideoIsBookmarkedAndItsFavouriteFlagSent() throws Exception {
        ActivityController<JWPlayerActivity> controller =
                Robolectric.buildActivity(JWPlayerActivity.class, intent("kin02", content("502"))).setup();
        JWPlayerView player = controller.get().findViewById(R.id.jwplayer);
        awaitIdle(() -> player.getState() == a_2.PLAYING);
        play(2500);
        // Sent while the activity is still alive, so both this update and the one from closing the
        // screen are awaited below.
        controller.get().getPresenter().updateVideoProgress("502", -1, -1, 0, 4);
        controller.pause().stop().destroy();
        // no watch-time limit: the position is sent as a bookmark
        awaitIdle(() -> content("502").get("lastSeek").getAsLong() >= 2000);
        // the presenter's other activity type sets the favourite flag (to NO)
        awaitIdle(() -> content("502").get("isFavourite").getAsInt() == 0);
    }
}
