/*
 * Switches on the first batch setting and checks both the saved request and the reload. The
 * permissions request for BATCH7 must carry value 1, and a freshly opened screen must show the
 * switch on. firstSwitch opens a new activity on every call, so the second call reads only what
 * was saved.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchSettingsActivityTest extends AppTest {

    /**
     * Builds a new BatchSettingsActivity for BATCH7 and waits for its single row. It lays the list
     * out so a view holder exists, then returns that row's switch.
     */
    private Switch firstSwitch() {
        BatchList batch = new BatchList();
        batch.setBatchCode("BATCH7");
        Intent intent = new Intent(app(), BatchSettingsActivity.class).putExtra("param_batch_details", batch);
        BatchSettingsActivity screen = Robolectric.buildActivity(BatchSettingsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_settings);
        await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1000);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_batch_tab);
    }

    @Test
    public void aSettingSwitchedOnIsSavedAndShownOnTheNextLoad() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Switch setting = firstSwitch();
        // The switch starts off before the click.
        assertEquals(false, setting.isChecked());
        setting.performClick();
        await(() -> stub.last("/batches/BATCH7/permissions") != null);
        // The stored request body has value 1 for the switched-on setting.
        assertEquals(1, stub.last("/batches/BATCH7/permissions").json().get("value").getAsInt());
        // This second call is a fresh activity, so the checked state can only come from the saved
        // setting.
        assertTrue(firstSwitch().isChecked());
    }
}
