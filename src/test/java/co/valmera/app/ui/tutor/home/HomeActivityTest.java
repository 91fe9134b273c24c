/*
 * Tests the tutor home screen under Robolectric. It opens the screen, waits for the bottom bar to
 * fill from the server, then moves between tabs with setSelectedItemId. Each tab's fragment is
 * taken from the pager's TabPagerAdapter by position, and its list rows are read through rows. The
 * second test edits the seeded tab lists before the screen starts, so the bar shows only the store
 * and profile tabs.
 */
package co.valmera.app.ui.tutor.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import co.valmera.stub.ApiStub;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

    /**
     * Reads the lvItems list of a tab's fragment. Callers first check that the fragment has a
     * view, since requireView would fail without one.
     */
    private static ListAdapter rows(Fragment tab) {
        ListView list = tab.requireView().findViewById(R.id.lvItems);
        return list.getAdapter();
    }

    /**
     * Looks inside the item view at the given index, under the bar's first child. It returns true
     * only if one of that item's text views says "NEW".
     */
    private static boolean hasNewBadge(BottomNavigationView bar, int item) {
        ViewGroup itemView = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(item);
        for (int i = 0; i < itemView.getChildCount(); i++) {
            if (itemView.getChildAt(i) instanceof TextView && "NEW".contentEquals(((TextView) itemView.getChildAt(i)).getText())) return true;
        }
        return false;
    }

    @Test
    public void theTutorsTabsShowTheirData() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_home);
        // The menu comes from the server after setup, so the test waits for all five items.
        await(() -> bar.getMenu().size() == 5);
        assertEquals("Batches", bar.getMenu().getItem(0).getTitle().toString());
        for (int item = 0; item < 5; item++) {
            // the seed flags Timetable (the third tab) as new
            assertEquals(item == 2, hasNewBadge(bar, item));
        }
        ViewPager pager = home.findViewById(R.id.view_pager_home);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();

        // the first tab: the tutor's active batches, newest first, then the archived ones
        Fragment batches = tabs.getItem(0);
        // Four rows are expected: the active batches, then the archived entry. Each row reads
        // "name", a line break, then "N Students".
        await(() -> batches.getView() != null && rows(batches) != null && rows(batches).getCount() == 4);
        assertEquals("Chemistry XII\n1 Students", rows(batches).getItem(0));
        assertEquals("Physics XI\n3 Students", rows(batches).getItem(1));
        // This loop drains every screen the home started while loading. After it, the next started
        // activity can only come from the click below.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the home opened on its own (the pending category picker)
        }
        // Row 3, the last row, opens all batches. PARAM_TYPE is 1 there, and the check passes only
        // if the extra was actually set, since the default given here is 0.
        shadowOf((ListView) batches.requireView().findViewById(R.id.lvItems)).performItemClick(3);
        Intent archived = shadowOf(home).getNextStartedActivity();
        assertEquals(AllBatchesActivity.class.getName(), archived.getComponent().getClassName());
        assertEquals(1, archived.getIntExtra("PARAM_TYPE", 0));

        // reports: the tutor's figures
        bar.setSelectedItemId(AppConstants.TabScreen.REPORTS.getValue());
        Fragment reports = tabs.getItem(3);
        await(() -> reports.getView() != null && rows(reports) != null && rows(reports).getCount() == 3);
        assertEquals("Batches: 3", rows(reports).getItem(0));
        assertEquals("Students: 4", rows(reports).getItem(1));

        // timetable: today's classes of the tutor's batches (Physics XI has one each day)
        bar.setSelectedItemId(AppConstants.TabScreen.TIMETABLE.getValue());
        Fragment timetable = tabs.getItem(2);
        await(() -> timetable.getView() != null && rows(timetable) != null && rows(timetable).getCount() == 1);
        // A timetable row reads "batch (name)", a line break, then "start - end".
        assertEquals("Physics XI (Physics XI)\n09:00 - 10:00", rows(timetable).getItem(0));

        // chats: the tutor's conversations
        bar.setSelectedItemId(AppConstants.TabScreen.CHATS.getValue());
        Fragment chats = tabs.getItem(1);
        await(() -> chats.getView() != null
                && ((RecyclerView) chats.requireView().findViewById(R.id.rv_conversations)).getAdapter().getItemCount() > 0);
        // Choosing chats in the bar also moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theTutorsStoreAndProfileTabsShowTheirData() {
        // This test signs in by mobile number through the stub instead of setting a token
        // directly.
        SignIn.mobile(app(), stub, "9876543210");
        // The seed is edited while holding ApiStub.LOCK. Any code that also synchronizes on that
        // lock sees the change as one step.
        synchronized (ApiStub.LOCK) {
            // the org gives this tutor the store and the profile
            JsonArray tabs = new JsonArray();
            // The new list takes tab 3 from the "1" entry and tab 4 from the "3" entry. It then
            // replaces the "3" entry's tabs, which leaves a bar of two items.
            tabs.add(stub.data.getAsJsonObject("homeTabs").getAsJsonObject("1").getAsJsonArray("tabs").get(3));
            tabs.add(stub.data.getAsJsonObject("homeTabs").getAsJsonObject("3").getAsJsonArray("tabs").get(4));
            stub.data.getAsJsonObject("homeTabs").getAsJsonObject("3").add("tabs", tabs);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_home);
        await(() -> bar.getMenu().size() == 2);
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter();

        Fragment store = tabs.getItem(0);
        await(() -> store.getView() != null && rows(store) != null && rows(store).getCount() == 2);
        // The store's first row is the "Science" category.
        assertEquals("Science", rows(store).getItem(0));

        bar.setSelectedItemId(AppConstants.TabScreen.PROFILE.getValue());
        Fragment profile = tabs.getItem(1);
        // The profile is ready once the name label shows the signed-in tutor and its sections list
        // holds one item.
        await(() -> profile.getView() != null
                && "Asha Rao".equals(((TextView) profile.requireView().findViewById(R.id.userName)).getText().toString())
                && ((RecyclerView) profile.requireView().findViewById(R.id.rvSections)).getAdapter() != null
                && ((RecyclerView) profile.requireView().findViewById(R.id.rvSections)).getAdapter().getItemCount() == 1);
    }
}
