package co.valmera.app.ui.tutor.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity;
import co.valmera.edut.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchDetailsActivityTest extends AppTest {

    @Before
    public void signInAsTheBatchsOwner() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        app().getAppComponent().dataManager().setTutorId(11);
        synchronized (co.valmera.stub.ApiStub.LOCK) {
            for (JsonElement e : stub.data.getAsJsonArray("feeBatches")) e.getAsJsonObject().addProperty("ownerId", 11);
        }
    }

    private BatchDetailsActivity open(Intent intent) {
        BatchDetailsActivity page = Robolectric.buildActivity(BatchDetailsActivity.class, intent).setup().get();
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        await(() -> tabs.getTabCount() == 5);
        return page;
    }

    @Test
    public void theBatchShowsItsTabsInTheStoredOrderAndOpensItsTimings() {
        BatchDetailsActivity page = open(new Intent(app(), BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY11"));
        assertEquals("Physics XI", ((TextView) page.findViewById(R.id.tv_batch_name)).getText().toString());
        assertEquals("OWNER", ((TextView) page.findViewById(R.id.tv_batch_role)).getText().toString());
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        assertEquals("OVERVIEW", tabs.getTabAt(0).getText().toString());
        assertEquals("Students", tabs.getTabAt(1).getText().toString());
        assertEquals("Tests", tabs.getTabAt(2).getText().toString());
        assertEquals("Resources", tabs.getTabAt(3).getText().toString());
        assertEquals("Homework", tabs.getTabAt(4).getText().toString());
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter();
        assertTrue(pages.getItem(3) instanceof ResourcesFragment);
        // the resources load when their tab is first shown
        tabs.getTabAt(3).select();
        androidx.recyclerview.widget.RecyclerView resources = pages.getItem(3).requireView().findViewById(R.id.recycler_view);
        await(() -> resources.getAdapter() != null && resources.getAdapter().getItemCount() > 0);

        // the overview's timings open the batch's timings
        pages.getItem(0).requireView().findViewById(R.id.tv_timings_title).performClick();
        Intent timings = shadowOf(page).getNextStartedActivity();
        assertEquals(BatchTimingActivity.class.getName(), timings.getComponent().getClassName());
        assertEquals("PHY11", timings.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals(1, timings.getIntExtra("PARAM_BATCH_ID", 0));
    }

    @Test
    public void aJoinRequestsLinkOpensTheRequestsOfTheBatch() {
        BatchDetailsActivity page = open(new Intent(app(), BatchDetailsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("PARAM_OPEN_TAB_JOIN", true));
        Intent requests = shadowOf(page).getNextStartedActivity();
        assertEquals(RequestedStudentsActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals("PHY11", requests.getStringExtra("PARAM_BATCH_CODE"));
    }
}
