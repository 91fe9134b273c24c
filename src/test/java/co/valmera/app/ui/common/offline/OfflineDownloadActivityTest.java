/*
 * Drives the offline-downloads screen under Robolectric: each test opens the activity, downloads
 * the shared course video through the base class's download helper, then fires a pull-to-refresh
 * and waits for the list to show it. The first test checks the count header, the row's text, the
 * storage dialog, and that confirming the trash dialog clears the list, the download manager's
 * index and the saved records. The second test checks that a status recorded after the row is
 * shown reaches that row.
 */
package co.valmera.app.ui.common.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.data.db.offlinePlayer.OfflineContent;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.utils.ConfirmDialog;
import co.valmera.edut.R;

import com.google.android.exoplayer2.offline.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadActivityTest extends OfflineVideoTest {

    @Test
    public void downloadedVideoIsListedWithItsStorageAndDeleteRemovesIt() throws Exception {
        OfflineDownloadActivity activity = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        // No record is saved yet, so the empty-state view is visible right after setup, with no
        // wait needed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_state).getVisibility());

        OfflineContent content = download(activity);
        // The activity loaded its list during setup, before the record existed, so the row appears
        // only after this refresh reloads it.
        refresh(activity);
        await(() -> activity.findViewById(R.id.rv_content).getVisibility() == View.VISIBLE);
        assertEquals("OFFLINE DOWNLOADS(1)", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("Kinematics 1", ((TextView) row(activity).findViewById(R.id.tv_title)).getText().toString());
        // The count of 5 comes from setVideoCountAvailable(5) in OfflineVideoTest.record.
        assertEquals(" Views remaining : 5", ((TextView) row(activity).findViewById(R.id.tv_viewsremaining)).getText().toString());

        activity.findViewById(R.id.tv_storage_usage).performClick();
        TextView used = ShadowDialog.getLatestDialog().findViewById(R.id.tv_video_storage);
        // Only the format is checked (digits, one decimal, KB) because the size depends on the
        // bytes the download wrote; the text is also passed as the failure message.
        assertTrue(used.getText().toString(), used.getText().toString().matches("  Storage Used : \\d+\\.\\d KB"));
        ShadowDialog.getLatestDialog().dismiss();

        // a completed download's icon asks to remove it
        row(activity).findViewById(R.id.iv_trash).performClick();
        // The confirm dialog is a fragment added by a posted transaction, so the main looper is
        // idled to commit it before findFragmentByTag looks up tag DD.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("DD");
        dialog.requireView().findViewById(R.id.btn_positive).performClick();
        await(() -> activity.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        // The list can empty before the download manager drops its entry, so this removal is
        // awaited on its own.
        await(() -> app().getOfflineDownloadManager().getDownloads().get(Uri.parse(content.getPath())) == null);
        assertNull(app().getDownloadManager().getDownloadIndex().getDownload(content.getPath()));
        assertTrue(app().getLocalDataSource().offlineContents().isEmpty());
    }

    @Test
    public void downloadStatusReachesTheListThroughDownloadStatusNotifier() throws Exception {
        OfflineDownloadActivity activity = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        OfflineContent content = download(activity);
        // the download's states were recorded on the video's record
        assertEquals(Download.STATE_COMPLETED, app().getLocalDataSource().offlineContents().get(0).getStatus());
        assertTrue(app().getLocalDataSource().offlineContents().get(0).getBytesDownloaded() > 0);
        refresh(activity);
        await(() -> row(activity) != null);
        // A completed download's row hides its progress bar.
        assertEquals(View.GONE, row(activity).findViewById(R.id.pb_loading).getVisibility());

        // the download fails: the row shows it without a reload
        app().getOfflineManager().recordDownload(content.getPath(), Download.STATE_FAILED, "2026-12-15T02:30:00.000Z", 0);
        // The checks are chained so that a row not yet rebound, with no drawable, keeps the wait
        // going instead of throwing; the icon is matched by the resource id its drawable was
        // created from.
        await(() -> row(activity).findViewById(R.id.iv_trash).getVisibility() == View.VISIBLE
                && ((android.widget.ImageView) row(activity).findViewById(R.id.iv_trash)).getDrawable() != null
                && shadowOf(((android.widget.ImageView) row(activity).findViewById(R.id.iv_trash)).getDrawable()).getCreatedFromResId() == R.drawable.ic_close_cross_red);
        // recordDownload writes through to the saved record, so the failed state can also be read
        // back from local data.
        assertEquals(Download.STATE_FAILED, app().getLocalDataSource().offlineContents().get(0).getStatus());
    }
}
