/*
 * Opens StudentBatchDetailsActivity by batch code PHY11 and checks its tabs. The first test reads
 * the title and tab order once tabs exist, then opens the homework tab and checks that a row click
 * starts StudentHomeworkDetailActivity with the homework and batch ids. The other two tests pass
 * param_open_tab "tests": that tab is selected from the start and no homework is fetched.
 * Switching tabs replaces the single fragment in flStudentBatchTab, and the tests, announcements
 * and resources tabs use the tutor-side fragments.
 */
package co.valmera.app.ui.student.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentBatchDetailsActivityTest extends AppTest {

    @Test
    public void showsTheBatchWithItsTabsInOrderAndItsHomework() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // SCREEN_BATCH_DETAILS for a student
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(app(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY11")).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tlStudentBatchTabs);
        // Tabs are added only after the batch loads, so any count above zero means the title and
        // all seven tabs can be checked.
        await(() -> tabs.getTabCount() > 0);
        assertEquals("Physics XI", batch.getTitle().toString());
        assertEquals(7, tabs.getTabCount());
        assertEquals("Students", tabs.getTabAt(0).getText().toString());
        assertEquals("Tests", tabs.getTabAt(1).getText().toString());
        assertEquals("Resources", tabs.getTabAt(2).getText().toString());
        assertEquals("Homework", tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).select();

        ListView homework = batch.findViewById(R.id.lvStudentBatchTab);
        await(() -> homework.getAdapter() != null);
        assertEquals("Vectors worksheet · Pending", homework.getAdapter().getItem(0));
        // Clicking row 0 passes the homework id 41 and the numeric batch id 1, not the code PHY11,
        // to the detail screen.
        shadowOf(homework).performItemClick(0);
        Intent opened = shadowOf(batch).getNextStartedActivity();
        assertEquals(StudentHomeworkDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(41, opened.getIntExtra("PARAM_HOMEWORK_ID", 0));
        assertEquals(1, opened.getIntExtra("PARAM_BATCH_ID", 0));
    }

    @Test
    public void theTabTheLinkNamesOpensFirst() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(app(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("param_open_tab", "tests")).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tlStudentBatchTabs);
        await(() -> tabs.getTabCount() == 7);
        // Index 1 is Tests, by the order checked in the first test; the homework list has no
        // adapter and /v3/student/homeworks/1 has not been requested, so a tab that is not shown
        // is not loaded.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertNull(((ListView) batch.findViewById(R.id.lvStudentBatchTab)).getAdapter());
        assertNull(stub.last("/v3/student/homeworks/1"));
    }

    @Test
    public void theTestsAndAnnouncementsTabsAreTheTutorsTabs() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // The user type is set to student, yet the tests tab is still a BatchDetailsTestsFragment,
        // found as whatever fragment fills flStudentBatchTab.
        app().getAppComponent().dataManager().setUserType(AppConstants.UserRole.STUDENT.getValue());
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(app(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("param_open_tab", "tests")).setup().get();
        TabLayout tabs = batch.findViewById(R.id.tlStudentBatchTabs);
        await(() -> tabs.getTabCount() == 7);
        // Idling the main looper runs the pending fragment transaction, so findFragmentById
        // returns the fragment of the selected tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BatchDetailsTestsFragment tests = (BatchDetailsTestsFragment) batch.getSupportFragmentManager().findFragmentById(R.id.flStudentBatchTab);
        RecyclerView testList = tests.requireView().findViewById(R.id.rv_tests);
        await(() -> testList.getAdapter().getItemCount() == 23);

        tabs.getTabAt(4).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = batch.getSupportFragmentManager().findFragmentById(R.id.flStudentBatchTab);
        assertEquals(AnnouncementHistoryFragment.class, shown.getClass());
        RecyclerView notices = shown.requireView().findViewById(R.id.rv_list);
        await(() -> notices.getAdapter().getItemCount() == 2);
        // A RecyclerView creates its view holders only on layout; a measure spec of 0 is
        // unspecified, and the 2000-pixel height leaves room for both notices.
        notices.measure(0, 0);
        notices.layout(0, 0, 480, 2000);
        assertEquals("Bring your lab journals", ((TextView) notices.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // The manager holds one fragment after the switch, so the tests fragment was replaced, not
        // kept beside the announcements.
        assertEquals(1, batch.getSupportFragmentManager().getFragments().size());

        tabs.getTabAt(2).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ResourcesFragment resources = (ResourcesFragment) batch.getSupportFragmentManager().findFragmentById(R.id.flStudentBatchTab);
        RecyclerView items = resources.requireView().findViewById(R.id.recycler_view);
        // Only that some resource items arrive is checked, not how many.
        await(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
    }
}

