package co.valmera.app.ui.student.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.InputDialogFragment;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentHomeActivityTest extends AppTest {

    private static ListAdapter rows(Fragment tab) {
        return ((ListView) tab.requireView().findViewById(R.id.lvItems)).getAdapter();
    }

    @Test
    public void theStudentsTabsShowTheirDataAndABatchIsJoinedByItsCode() {
        app().getAppComponent().dataManager().setAccessToken("tok-ravi");
        StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(app(), StudentHomeActivity.class).putExtra("OPEN_BATCH_REQUEST", "CHE12")).setup().get();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_home);
        await(() -> bar.getMenu().size() == 5);
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter();

        bar.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        Fragment batches = tabs.getItem(1);
        await(() -> batches.getView() != null && rows(batches) != null && rows(batches).getCount() == 1);
        assertEquals("Physics XI", rows(batches).getItem(0));

        bar.setSelectedItemId(AppConstants.TabScreen.REPORTS.getValue());
        Fragment reports = tabs.getItem(2);
        await(() -> reports.getView() != null && rows(reports) != null && rows(reports).getCount() == 2);
        assertEquals("Batches: 1", rows(reports).getItem(0));
        assertEquals("Classes a week: 7", rows(reports).getItem(1));

        bar.setSelectedItemId(AppConstants.TabScreen.STORE.getValue());
        Fragment store = tabs.getItem(3);
        await(() -> store.getView() != null && rows(store) != null && rows(store).getCount() == 2);
        assertEquals("Science", rows(store).getItem(0));

        // the join request the link brought: the code as entered goes to the stand-in
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(InputDialogFragment.TAG);
        dialog.requireView().findViewById(R.id.btn_input_positive).performClick();
        await(() -> stub.last("/students/batches/che12/requests") != null);
        synchronized (co.valmera.stub.ApiStub.LOCK) {
            assertTrue(stub.data.getAsJsonArray("homeBatches").get(1).getAsJsonObject().getAsJsonArray("requests").toString().contains("21"));
        }
    }
}
