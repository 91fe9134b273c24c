/*
 * Robolectric test of the app-downloads list. Each row shows a user's name and batch count.
 * Picking a row, pressing the action button and choosing a batch from the dialog sends one add
 * request. The row's count then refreshes from 0 to 1.
 */
package co.valmera.app.ui.tutor.signups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpsActivityTest extends AppTest {

    @Test
    public void pickedDownloadsAreAddedToABatch() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_APP_DOWNLOADS
        SignUpsActivity signUps = Robolectric.buildActivity(SignUpsActivity.class, new Intent(app(), SignUpsActivity.class)).setup().get();
        ListView list = signUps.findViewById(R.id.lvRouterItems);
        await(() -> list.getAdapter() != null);
        // Each row is a plain string: the name, a middle dot, then the batch count.
        assertEquals("Ravi Kumar · 0 batches", list.getAdapter().getItem(0));
        assertEquals("Meera Iyer · 1 batches", list.getAdapter().getItem(1));

        // The row is picked before the button is pressed, and the request later carries only that
        // row's user id, 31.
        shadowOf(list).performItemClick(0);
        signUps.findViewById(R.id.btnRouterAction).performClick();
        // The batch picker appears after its data loads, so the test waits until the latest dialog
        // is an AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog batches = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Physics XI", batches.getListView().getAdapter().getItem(0));
        shadowOf(batches.getListView()).performItemClick(0);

        await(() -> "Ravi Kumar · 1 batches".equals(list.getAdapter().getItem(0)));
        // Both ids are sent as JSON arrays, so one batch and one user give [1] and [31].
        assertEquals("[1]", stub.last("/v2/batches/multiple/appDownloads").json().get("batchIds").toString());
        assertEquals("[31]", stub.last("/v2/batches/multiple/appDownloads").json().get("userIds").toString());
    }
}
