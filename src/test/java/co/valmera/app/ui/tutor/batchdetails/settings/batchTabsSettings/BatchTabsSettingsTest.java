/*
 * Reorders and toggles the tabs of PHY11 in BatchTabsSettingsActivity and saves through the menu's
 * option_1. open() waits for all seven rows and lays them out, so row() and label() can reach
 * every view holder. The first test reopens the screen to check that order and switch states
 * survive a reload. The second checks the stored entries, to confirm the switch change went to the
 * tab that was moved and not to whatever sits at its old position.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatchTabsSettingsTest extends AppTest {

    private BatchTabsSettingsActivity open() {
        // Every open uses batch PHY11 of type OFFLINE, so both tests read and write the same
        // stored tab list.
        Intent intent = new Intent().putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("PARAM_BATCH_TYPE", "OFFLINE");
        BatchTabsSettingsActivity activity = Robolectric.buildActivity(BatchTabsSettingsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_tabs_order);
        // The adapter is set only after loading, so it is checked for null before its seven rows
        // are counted.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        list.measure(0, 0);
        // The 1600-pixel height gives all seven rows view holders, so any position from 0 to 6 can
        // be read.
        list.layout(0, 0, 480, 1600);
        return activity;
    }

    /**
     * Returns null for a position that has not been bound, which would fail the calls chained on
     * it.
     */
    private static RecyclerView.ViewHolder row(BatchTabsSettingsActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rv_tabs_order)).findViewHolderForAdapterPosition(position);
    }

    private static String label(BatchTabsSettingsActivity activity, int position) {
        return ((TextView) row(activity, position).itemView.findViewById(R.id.tv_batch_tabs_label)).getText().toString();
    }

    @Test
    public void movedAndSwitchedTabsAreSavedAndLoadedAgain() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        BatchTabsSettingsActivity activity = open();
        assertEquals("Students", label(activity, 0));

        // Tests dragged above Students, Homework switched off
        activity.adapter.onItemMove(row(activity, 1), row(activity, 0));
        ((Switch) row(activity, 3).itemView.findViewById(R.id.switch_batch_tab)).performClick();
        // Saving runs from the menu item. On success the screen shows a toast and finishes, and
        // the test waits for that.
        shadowOf(activity).clickMenuItem(R.id.option_1);

        await(activity::isFinishing);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());

        BatchTabsSettingsActivity again = open();
        // The reopened screen shows the saved order, with Tests then Students.
        assertEquals("Tests", label(again, 0));
        assertEquals("Students", label(again, 1));
        assertTrue(((Switch) row(again, 0).itemView.findViewById(R.id.switch_batch_tab)).isChecked());
        assertFalse(((Switch) row(again, 3).itemView.findViewById(R.id.switch_batch_tab)).isChecked());
    }

    @Test
    public void aDraggedTabIsTheOneSwitchedOff() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        BatchTabsSettingsActivity activity = open();

        // Tests dragged above Students, then Tests switched off
        activity.adapter.onItemMove(row(activity, 1), row(activity, 0));
        // Confirms the move took effect before the switch at row 0 is touched, so that switch
        // belongs to Tests.
        assertEquals("Tests", label(activity, 0));
        ((Switch) row(activity, 0).itemView.findViewById(R.id.switch_batch_tab)).performClick();
        shadowOf(activity).clickMenuItem(R.id.option_1);
        await(activity::isFinishing);

        // Entries 0 and 1 are checked by label, so the test pins which tab lost its active flag:
        // Students stays 1 and Tests becomes 0.
        JsonArray saved = stub.data.getAsJsonObject("batchTabs").getAsJsonArray("PHY11");
        JsonObject students = saved.get(0).getAsJsonObject();
        JsonObject tests = saved.get(1).getAsJsonObject();
        assertEquals("Students", students.get("label").getAsString());
        assertEquals(1, students.get("isActive").getAsInt());
        assertEquals("Tests", tests.get("label").getAsString());
        assertEquals(0, tests.get("isActive").getAsInt());
    }
}
