/*
 * Exercises the all-batches list in pages of 20, using the limit and offset query values the stub
 * records. It also covers the count label, sorting by name through a popup menu, searching by
 * text, and opening a batch's detail page. The test first adds 21 copies of a seeded batch to
 * stub.data, so the list runs past one page and reaches the 24 that the label shows.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AllBatchesActivityTest extends AppTest {

    private static String name(RecyclerView list, int position) {
        // Scrolling and a manual measure and layout in a fixed 480 by 800 box make sure a holder
        // exists for that position. Without them, the lookup can return null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_batch_name)).getText().toString();
    }

    @Test
    public void batchesArePagedSearchedSortedAndOpened() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // 21 more of the tutor's batches, so the list has a second page
        synchronized (co.valmera.stub.ApiStub.LOCK) {
            JsonArray batches = stub.data.getAsJsonArray("homeBatches");
            for (int i = 0; i < 21; i++) {
                // Each copy is a deep copy of the third seeded batch, given its own code, name and
                // creation date, so the copies are distinct rows.
                JsonObject batch = batches.get(2).getAsJsonObject().deepCopy();
                batch.addProperty("batchCode", "OLD" + i);
                batch.addProperty("name", "Old batch " + i);
                batch.addProperty("createdAt", "2024-01-" + (10 + i));
                batches.add(batch);
            }
        }
        AllBatchesActivity screen = Robolectric.buildActivity(AllBatchesActivity.class,
                AllBatchesActivity.Companion.newIntent(app(), 0)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first load stops at 20 rows, matching the limit of 20 that the request carried.
        await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Chemistry XII", name(list, 0));
        assertEquals("20", stub.last("/v2/batches/details").query("limit"));

        // scrolled to the end: the next page
        list.scrollToPosition(19);
        // Scrolling past the last row makes the list request the next page.
        list.scrollBy(0, 10_000);
        await(() -> list.getAdapter().getItemCount() == 24);
        // The second request starts at offset 20, the size of the first page, and the total grows
        // to 24.
        assertEquals("20", stub.last("/v2/batches/details").query("offset"));
        assertEquals("24 BATCHES", ((TextView) screen.findViewById(R.id.count_text)).getText().toString());

        // sorted by name
        screen.findViewById(R.id.sort_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is invoked directly through the shadow, because the popup is
        // not touched on screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sort_option_batch_name));
        // Sorting sends sortBy=batchName and reloads the list, so the new first row reflects the
        // new order.
        await(() -> "batchName".equals(stub.last("/v2/batches/details").query("sortBy")) && name(list, 0).equals("Biology X"));

        // searched
        SearchView search = screen.findViewById(R.id.search_view);
        // setQuery with submit false still filters, since the search runs on text change.
        search.setQuery("chem", false);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Chemistry XII", name(list, 0));

        // a batch opens its page
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BatchDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen receives the batch's code, CHE12 for the Chemistry XII row, under
        // PARAM_BATCH_CODE.
        assertEquals("CHE12", opened.getStringExtra("PARAM_BATCH_CODE"));
    }
}
