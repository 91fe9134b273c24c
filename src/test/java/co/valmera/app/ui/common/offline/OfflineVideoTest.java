/*
 * Sets up what the offline tests share. A @Before fakes a validated Wi-Fi connection and logs in.
 * Shared helpers provide a fixed record for one course video served by the stub server, save that
 * record and download it, lay out the download list, and fire the list's pull-to-refresh. Tests
 * call download before refresh, because the screen lists only records that were saved before it
 * reloads.
 */
package co.valmera.app.ui.common.offline;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.db.offlinePlayer.OfflineContent;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.edut.R;

import com.google.android.exoplayer2.offline.Download;

import java.util.Collections;

import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A course video kept for offline play, as the course screens save its record and start its download. */
abstract class OfflineVideoTest extends AppTest {

    /** The phone is on a Wi-Fi network with internet, as downloads need; the user is logged in. */
    @Before
    public void onlineOverWifi() {
        // The capabilities are attached to whatever network Robolectric reports as active, so code
        // that checks the active network sees Wi-Fi with validated internet.
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Setting the access token directly lets requests carry it without going through a sign-in
        // screen.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    /**
     * The path points at the stub server's HLS playlist, so its host and port follow the server's
     * base url in each run. The count limit of 5 views is what the download screen shows as views
     * remaining.
     */
    OfflineContent record() {
        String baseUrl = stub.baseUrl();
        OfflineContent content = new OfflineContent();
        content.setId("501");
        content.setPath(baseUrl + "videos/kin01/master.m3u8");
        content.setContentName("Kinematics 1");
        content.setDescription("Distance and displacement");
        content.setContentKey("kin01");
        content.setEncryptionType(1);
        content.setMagicSalt("salt-501");
        content.setIsCountLimited(1);
        content.setVideoCountAvailable(5);
        content.setIsDurationLimited(0);
        // 24000 ms equals the duration that OnlineExoPlayerActivityTest reads from this same
        // playlist.
        content.setTotalDuration(24000L);
        return content;
    }

    /** Saves the record and downloads the video through the app's OfflineDownloadManager; waits till it is complete. */
    OfflineContent download(OfflineDownloadActivity screen) {
        ValmeraApplication app = app();
        OfflineContent content = record();
        app.getLocalDataSource().saveOfflineContents(Collections.singletonList(content));
        // getDownloads is keyed by the parsed path, so the Uri passed here is the same one the
        // wait below and the tests use to find the entry.
        app.getOfflineDownloadManager().play(screen.getSupportFragmentManager(), content.getContentKey(),
                Uri.parse(content.getPath()), ".m3u8", app.getExoPlayerRenderersFactory(true), false);
        // The wait ends only at STATE_COMPLETED, so a failed download keeps it polling until the
        // await times out.
        await(() -> {
            Download download = app.getOfflineDownloadManager().getDownloads().get(Uri.parse(content.getPath()));
            return download != null && download.state == Download.STATE_COMPLETED;
        });
        return content;
    }

    static View row(OfflineDownloadActivity activity) {
        RecyclerView list = activity.findViewById(R.id.offline_download_recyclerview);
        // No frame pass runs in the test, so the list is measured and laid out by hand to make it
        // create child views; getChildAt(0) stays null while the adapter is empty.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    static void refresh(OfflineDownloadActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener sits in SwipeRefreshLayout's private mListener field. Reading it by
        // reflection calls the screen's own refresh handler with no swipe gesture; if the field is
        // absent, NoSuchFieldException is thrown out of refresh.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
