/*
 * Opens the full filter list for type 7 with option 801 already picked, and checks paging, search
 * and the returned selection. The list first holds 50 options, and reaching its last row loads ten
 * more. Typing a search restarts from offset 0 with eleven matches. Done returns the picked map,
 * now holding the preselected 801 plus the newly checked 705, and returns the POSITION extra
 * unchanged.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.edut.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllFiltersActivityTest extends StoreTest {

    @Test
    public void pagesSearchesAndReturnsThePickedOptions() {
        // Picked options are keyed by id and passed as a Serializable HashMap, the same type read
        // back from the result.
        HashMap<Integer, NameId> selected = new HashMap<>();
        selected.put(801, new NameId("Morning batch", 801));
        Intent intent = new Intent().putExtra("EXTRA_TYPE_ID", 7).putExtra("EXTRA_TITLE", "Subject")
                .putExtra("EXTRA_TYPE", "check").putExtra("SELECTED_IDS", selected).putExtra("POSITION", 2);
        AllFiltersActivity activity = Robolectric.buildActivity(AllFiltersActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAllFilters);
        await(() -> list.getAdapter().getItemCount() == 50);

        // the last row in view asks for the next page
        list.scrollToPosition(49);
        // Scrolling to row 49 and laying out brings the last loaded row into view, which asks for
        // the next page and grows the count from 50 to 60.
        layout(list);
        await(() -> list.getAdapter().getItemCount() == 60);

        // a search starts again from the first page of matching options
        ((EditText) activity.findViewById(R.id.et_search)).setText("Subject 5");
        await(() -> list.getAdapter().getItemCount() == 11);
        // The search's request must ask for offset 0 rather than continue from 60.
        assertEquals("0", stub.last("/v2/course/filters").query("offset"));
        layout(list);
        CheckBox first = (CheckBox) list.getChildAt(0);
        assertEquals("Subject 5", first.getText().toString());
        // Checks the first match, Subject 5, which appears in the result under id 705.
        first.performClick();

        activity.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The map comes back under the same SELECTED_IDS key, with the preselection kept alongside
        // the new pick.
        HashMap<Integer, NameId> picked = (HashMap<Integer, NameId>) result.getSerializableExtra("SELECTED_IDS");
        assertEquals(2, picked.size());
        assertTrue(picked.containsKey(705) && picked.containsKey(801));
        assertEquals(2, result.getIntExtra("POSITION", -1));
    }
}
