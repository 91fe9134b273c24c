/*
 * Opens MultipleSelectionActivity with three NameId batches passed as a Parcelable list, and waits
 * until all three rows are laid out. It then filters them by typing in the search box. One test
 * picks the two rows left by the filter and reads the names from the result intent's selected
 * items. The other clears the search and expects all three rows back, with the header count
 * following.
 */
package co.valmera.app.ui.common.utils.multipleselection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.Selectable;
import co.valmera.edut.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Picking batches: the list searched, two picked and returned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MultipleSelectionActivityTest extends AppTest {

    private MultipleSelectionActivity openThreeBatches() {
        // The batches are passed as Parcelable NameId values, and the result returns them as
        // Selectable items whose getItemName gives these same names.
        ArrayList<NameId> batches = new ArrayList<>(Arrays.asList(
                new NameId("Physics XI", 1), new NameId("Chemistry XII", 2), new NameId("Physics XII", 3)));
        Intent intent = new Intent(app(), MultipleSelectionActivity.class).putParcelableArrayListExtra("extra_selectable_items", batches);
        MultipleSelectionActivity activity = Robolectric.buildActivity(MultipleSelectionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The tall window from @Config lets every row lay out, so the child count can reach 3.
        await(() -> list.getChildCount() == 3);
        return activity;
    }

    @Test
    public void searchedBatchesArePickedAndReturned() {
        MultipleSelectionActivity activity = openThreeBatches();
        RecyclerView list = activity.findViewById(R.id.rv_list);

        ((EditText) activity.findViewById(R.id.et_search)).setText("physics");
        await(() -> list.getChildCount() == 2);
        assertEquals("BATCHES (2)", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
        // Positions 0 and 1 refer to the filtered list, so they are the two Physics batches, not
        // the first two of the original list.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_create_batch_announcement).performClick();

        // The create button ends the screen with RESULT_OK and puts the picked items under
        // extra_selected_items.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Selectable> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_selected_items");
        HashSet<String> names = new HashSet<>();
        for (Selectable item : picked) names.add(item.getItemName());
        // The names are compared as a set, so the order in which the items come back does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("Physics XI", "Physics XII")), names);
    }

    @Test
    public void clearingTheSearchShowsAllBatchesAgain() {
        MultipleSelectionActivity activity = openThreeBatches();
        RecyclerView list = activity.findViewById(R.id.rv_list);

        EditText search = activity.findViewById(R.id.et_search);
        search.setText("physics");
        await(() -> list.getChildCount() == 2);
        // An empty query restores the full list, and the header goes back to the full count of 3.
        search.setText("");
        await(() -> list.getChildCount() == 3);
        assertEquals("BATCHES (3)", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
    }
}
