/*
 * Follows a parent from sign-in, through picking a child, into that child's student home, its
 * batches tab and a batch's homework tab. SignIn.mobile signs in against the stub before the home
 * is built, and the home lists the one linked child and checks it at position 0. Clicking the
 * child stores its id as the selected child and starts StudentHomeActivity. Robolectric records
 * started activities without launching them, so each next screen is built by hand from the
 * captured intent, and this hand-off repeats from the batch list to StudentBatchDetailsActivity.
 */
package co.valmera.app.ui.parent.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A parent's home after the login: the linked students; the one picked opens the student home's tabs for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeActivityTest extends AppTest {

    @Test
    public void aParentPicksAChildAndSeesItsBatchesAndHomework() {
        SignIn.mobile(app(), stub, "9811112222");
        ParentHomeActivity home = Robolectric.buildActivity(ParentHomeActivity.class).setup().get();
        ListView children = home.findViewById(R.id.lvChildren);
        // The child list is read only once the stub has recorded the user details request.
        await(() -> stub.last("/v2/users/details") != null);
        assertEquals(1, children.getAdapter().getCount());
        assertEquals("Ravi Kumar", children.getAdapter().getItem(0));
        assertEquals(0, children.getCheckedItemPosition());

        shadowOf(children).performItemClick(0);
        assertEquals(21, app().getAppComponent().dataManager().getSelectedChildId());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StudentHomeActivity.class.getName(), opened.getComponent().getClassName());
        StudentHomeActivity studentHome = Robolectric.buildActivity(StudentHomeActivity.class, opened).setup().get();
        BottomNavigationView bar = studentHome.findViewById(R.id.bottom_navigation_home);
        await(() -> bar.getMenu().size() == 5);
        // Selecting the batches item in the bottom bar is what brings page 1 of the pager forward;
        // its fragment is then polled until its view exists and the list holds one row.
        bar.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        Fragment batches = ((TabPagerAdapter) ((ViewPager) studentHome.findViewById(R.id.view_pager_home)).getAdapter()).getItem(1);
        await(() -> batches.getView() != null && rows(batches) != null && rows(batches).getCount() == 1);
        assertEquals("Physics XI", rows(batches).getItem(0));

        // the child's batch, and its homework, with what the child submitted
        shadowOf((ListView) batches.requireView().findViewById(R.id.lvItems)).performItemClick(0);
        Intent batchIntent = shadowOf(studentHome).getNextStartedActivity();
        assertEquals(StudentBatchDetailsActivity.class.getName(), batchIntent.getComponent().getClassName());
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class, batchIntent).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tlStudentBatchTabs);
        // The tabs appear once the batch has loaded; index 3 is the homework tab, whose rows pair
        // each title with the child's submission state.
        await(() -> tabs.getTabCount() == 7);
        tabs.getTabAt(3).select();
        ListView homework = batch.findViewById(R.id.lvStudentBatchTab);
        await(() -> homework.getAdapter() != null);
        assertEquals(2, homework.getAdapter().getCount());
        assertEquals("Vectors worksheet · Pending", homework.getAdapter().getItem(0));
        assertEquals("Projectile motion · Submitted", homework.getAdapter().getItem(1));
    }

    /**
     * Returns the adapter of the lvItems list in a tab fragment; requireView throws while the
     * fragment has no view, so callers check getView() first.
     */
    private static ListAdapter rows(Fragment tab) {
        return ((ListView) tab.requireView().findViewById(R.id.lvItems)).getAdapter();
    }
}
