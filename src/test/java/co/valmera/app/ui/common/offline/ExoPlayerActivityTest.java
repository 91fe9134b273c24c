/*
 * Tests offline video: downloading from the streaming player, listing the download, playing it
 * from the cache, and the limits on playback. The routed intents come from DeeplinkRouter, so each
 * screen starts as a deep link would start it. The play helper advances both the main looper and
 * real time, because the player runs on its own thread. Playback from the cache is proven by
 * keeping the stub's last playlist request and checking it is still the same object afterwards.
 * Results and service starts that Robolectric only records are delivered by hand.
 */
package co.valmera.app.ui.common.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.db.offlinePlayer.OfflineContent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.jwplayer.JWPlayerActivity;
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadAdapter;
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.edut.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.PlayerView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.a_2;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest extends OfflineVideoTest {

    /** Runs the main looper and the clock the player's thread follows until the condition holds. */
    private static void play(BooleanSupplier condition) {
        // The loop gives up after 10 seconds of wall-clock time with a "timed out" failure rather
        // than hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock 20 ms and then sleeps 5 ms of real time, so
            // the player thread can make progress while main-thread callbacks keep running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, so the loop never swallows it.
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the listed video and opens the player it starts. */
    private static ExoPlayerActivity open(OfflineDownloadActivity list) throws Exception {
        // The list is refreshed and the row awaited first, since tapping before the row is bound
        // would fail.
        refresh(list);
        await(() -> row(list) != null);
        row(list).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
    }

    private static Player player(ExoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /**
     * Builds a deep link from a screen code and two parameters and resolves it with the app's
     * router, passing null as the third argument.
     */
    private Intent route(String screen, String two, String three) {
        DeeplinkModel link = new DeeplinkModel();
        link.setScreen(screen);
        link.setParamTwo(two);
        link.setParamThree(three);
        return DeeplinkRouter.INSTANCE.resolveIntent(app(), link, null);
    }

    @Test
    public void courseVideoDownloadedFromItsPlayerIsListedOfflineAndPlaysFromTheDownload() throws Exception {
        // the course video as the router's JW_PLAYER_VIDEOS code opens it: its download button
        String content = stub.data.getAsJsonArray("videoContents").get(0).toString();
        // The course video is routed with its id as parameter two and the first video record's
        // JSON as parameter three.
        JWPlayerActivity video = Robolectric.buildActivity(JWPlayerActivity.class, route("JW_PLAYER_VIDEOS", "kin01", content)).setup().get();
        JWPlayerView streamed = video.findViewById(R.id.jwplayer);
        // The download button is only checked once the streaming player reports a_2.PLAYING.
        await(() -> streamed.getState() == a_2.PLAYING);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivDownload).getVisibility());
        video.findViewById(R.id.ivDownload).performClick();
        String url = stub.baseUrl() + "videos/kin01/master.m3u8";
        await(() -> {
            // Downloads are keyed by the master playlist URI, so the lookup uses the same URL the
            // stub serves.
            Download download = app().getOfflineDownloadManager().getDownloads().get(android.net.Uri.parse(url));
            return download != null && download.state == Download.STATE_COMPLETED;
        });

        // listed in the offline downloads (SCREEN_OFFLINE_DOWNLOAD) with its views left
        OfflineDownloadActivity list = Robolectric.buildActivity(OfflineDownloadActivity.class, route("SCREEN_OFFLINE_DOWNLOAD", null, null)).setup().get();
        await(() -> row(list) != null);
        assertEquals("Kinematics 1", ((TextView) row(list).findViewById(R.id.tv_title)).getText().toString());
        // The leading space is part of the text the row shows.
        assertEquals(" Views remaining : 5", ((TextView) row(list).findViewById(R.id.tv_viewsremaining)).getText().toString());

        // and played from the download, not from the server
        Object lastFetch = stub.last("/videos/kin01/master.m3u8");
        ExoPlayerActivity activity = open(list);
        Player player = player(activity);
        // The manifest only becomes an HlsManifest once the playlists have loaded.
        play(() -> player.getCurrentManifest() instanceof HlsManifest);
        assertSame(lastFetch, stub.last("/videos/kin01/master.m3u8"));
    }

    @Test
    public void downloadedVideoPlaysFromTheCacheAtTheChosenSpeedAndResumesWhereLeft() throws Exception {
        OfflineDownloadActivity list = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        download(list);
        // Taken after the download, so any playlist request made during playback would replace it.
        Object lastFetch = stub.last("/videos/kin01/master.m3u8");

        ExoPlayerActivity activity = open(list);
        Player player = player(activity);
        // the playlists come out of the encrypted download cache, not from the server
        play(() -> player.getCurrentManifest() instanceof HlsManifest);
        assertSame(lastFetch, stub.last("/videos/kin01/master.m3u8"));

        activity.findViewById(R.id.ll_speed).performClick();
        PopupWindow speedMenu = shadowOf(app()).getLatestPopupWindow();
        ((ViewGroup) speedMenu.getContentView().findViewById(R.id.menu_container)).getChildAt(3).performClick();
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);

        // Seeking to 8000 ms right before back is the position that leaving must save.
        player.seekTo(8000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // leaving saves the position through SubscriberUpdateService: on the record, and as a bookmark on the server
        Intent save = shadowOf(app()).getNextStartedService();
        // PARAM_TYPE must be 3; -1 is only the default that marks it as missing.
        assertEquals(3, save.getIntExtra("PARAM_TYPE", -1));
        // The save runs in a service that Robolectric only records, so the test starts it by hand.
        Robolectric.buildService(SubscriberUpdateService.class, save).create().startCommand(0, 1);
        // The local record is written by the time startCommand returns, while the server's copy is
        // polled because it arrives later.
        assertEquals(8000L, (long) app().getLocalDataSource().offlineContents().get(0).getLastSeek());
        await(() -> stub.data.getAsJsonArray("videoContents").get(0).getAsJsonObject().get("lastSeek").getAsLong() == 8000);

        // back on the list, the player's result reloads it with the saved position
        shadowOf(list).receiveResult(new Intent(app(), ExoPlayerActivity.class), android.app.Activity.RESULT_OK, new Intent());
        RecyclerView rows = list.findViewById(R.id.offline_download_recyclerview);
        await(() -> Long.valueOf(8000).equals(((OfflineDownloadAdapter) rows.getAdapter()).getVideos().get(0).getLastSeek()));
        ExoPlayerActivity again = open(list);
        long resumedAt = player(again).getCurrentPosition();
        // The resumed position must lie between 8000 and 9000 ms, which leaves room for a little
        // playback after the seek.
        assertTrue(String.valueOf(resumedAt), resumedAt >= 8000 && resumedAt < 9000);
    }

    @Test
    public void videoWithNoViewsLeftIsNotOpened() throws Exception {
        OfflineDownloadActivity list = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        OfflineContent content = download(list);
        // The record is read back from local storage so the change is made to its stored state,
        // not to the object the helper returned.
        content = app().getLocalDataSource().offlineContents().get(0);
        content.setVideoCountAvailable(0);
        app().getLocalDataSource().saveOfflineContents(Collections.singletonList(content));
        refresh(list);
        // The row is only tapped once it shows the exhausted marker.
        await(() -> row(list) != null && row(list).findViewById(R.id.tv_exhausted).getVisibility() == View.VISIBLE);
        row(list).performClick();
        // Tapping a video with no views left must not start the player at all.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void blockedAppInstalledStopsThePlayer() {
        // The blocked list is stored as a JSON array of package names under "packages".
        app().getSharedPreferences("blocked_packages", Context.MODE_PRIVATE).edit()
                .putString("packages", "[\"com.example.screenrecorder\"]").apply();
        // Installing a package with a blocked name and the label "Screen Recorder" is what the
        // player checks for.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.example.screenrecorder";
        recorder.applicationInfo = new android.content.pm.ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        recorder.applicationInfo.nonLocalizedLabel = "Screen Recorder";
        shadowOf(app().getPackageManager()).installPackage(recorder);

        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class,
                ExoPlayerActivity.Companion.createIntent(app(), record(), -1)).setup().get();
        play(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The message is also the failure text, so a wrong warning shows what appeared.
        assertTrue(shadowOf(warning).getMessage().toString(), shadowOf(warning).getMessage().toString().endsWith("Screen Recorder"));
        // Playback is held while the warning is up.
        assertFalse(player(activity).getPlayWhenReady());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, after which the activity must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
