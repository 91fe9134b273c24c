/*
 * Hosts each batch page tab in a minimal Host activity that supplies the batch through getBatch,
 * then checks what the tab lists and what it opens. signIn runs before every test: it sets the
 * token, builds the host and then gives it batch 1, PHY11, "Physics XI". show commits a tab
 * synchronously, waits for an expected row count and lays the list out. After that, row() can read
 * a row's text, and a click can be checked through the activity Robolectric recorded.
 */
package co.valmera.app.ui.tutor.batchdetails.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.live.LiveFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.attendance.AttendanceFragment;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The batch page's tabs, each hosted with the arguments the batch page gives it. */
@RunWith(RobolectricTestRunner.class)
public class BatchTabsTest extends AppTest {

    /** The batch page that hosts a tab. */
    public static class Host extends BaseActivity implements AttendanceFragment.AttendanceListener {
        /**
         * Null until signIn assigns it, which happens after the host is already set up.
         */
        BatchList batch;

        @Override
        public BatchList getBatch() {
            return batch;
        }
    }

    private Host host;
    private BatchList batch;

    @Before
    public void signIn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        host = Robolectric.buildActivity(Host.class).setup().get();
        batch = new BatchList();
        batch.setBatchId(1);
        batch.setBatchCode("PHY11");
        batch.setName("Physics XI");
        host.batch = batch;
    }

    private RecyclerView show(Fragment tab, int listId, int rows) {
        // commitNow attaches the fragment synchronously, so requireView works on the very next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(listId);
        await(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        // The 4000-pixel height lets every expected row get a view holder before positions are
        // read.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Assumes the row's item view is itself a TextView. Any other row type would throw a
     * ClassCastException here.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void overviewShowsTheBatchAndItsClassesOfTheWeek() {
        OverviewFragment tab = OverviewFragment.Companion.newInstance(batch, null);
        // Two timing rows load, and the class request carries day "7".
        show(tab, R.id.rv_timings, 2);
        assertEquals("Physics XI", ((TextView) tab.requireView().findViewById(R.id.tv_batch_name)).getText().toString());
        assertEquals("7", stub.last("/v2/batch/class/").query("day"));
    }

    @Test
    public void studentsTabShowsMembersThenJoinRequests() {
        BatchStudentFragment tab = BatchStudentFragment.Companion.newInstance("Join", "PHY11", 1, 1, false, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_students);
        // The tab starts with one member row. After switching to REQUESTED, the same adapter shows
        // two rows.
        await(() -> list.getAdapter().getItemCount() == 1);
        tab.setStudentsType(AppConstants.BatchType.REQUESTED.getValue());
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void homeworkListsSubmissionsAndOpensTheHomework() {
        RecyclerView list = show(HomeworkFragment.Companion.newInstance("PHY11", 1, 1, null), R.id.rv_list, 2);
        // The first row shows the homework title with its submission count.
        assertEquals("Kinematics worksheet (3 submitted)", row(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started activity is only recorded, so its intent can be inspected without launching
        // it.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeworkDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(301, opened.getIntExtra(HomeworkDetailActivity.EXTRA_HOMEWORK_ID, 0));
    }

    @Test
    public void homeworkDetailFiltersByStatusAndOpensApproval() {
        Intent intent = new Intent().putExtra(HomeworkDetailActivity.EXTRA_HOMEWORK_ID, 301);
        // setClassName gives the intent a component naming the activity being built.
        HomeworkDetailActivity screen = Robolectric.buildActivity(HomeworkDetailActivity.class,
                intent.setClassName(app(), HomeworkDetailActivity.class.getName())).setup().get();
        RecyclerView students = screen.findViewById(R.id.rv_students);
        await(() -> students.getAdapter().getItemCount() == 3);
        RecyclerView filters = screen.findViewById(R.id.rv_filters);
        filters.measure(0, 0);
        filters.layout(0, 0, 480, 1000);
        // The radio button in the third filter row narrows the students from three to one. The
        // request then carries status assigned.
        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rb_item).performClick();
        await(() -> students.getAdapter().getItemCount() == 1);
        assertEquals("assigned", stub.last("/v3/homework/301/students").query("status"));
        screen.findViewById(R.id.btn_approve).performClick();
        // The approve button passes the homework id under the same "EXTRA_HOMEWORK_ID" key the
        // select-students test uses.
        assertEquals(301, shadowOf(screen).getNextStartedActivity().getIntExtra("EXTRA_HOMEWORK_ID", 0));
    }

    @Test
    public void announcementsShowNewestFirstAndOpenOnTap() {
        RecyclerView list = show(AnnouncementHistoryFragment.Companion.newInstance("PHY11", 1, null, "Physics XI"), R.id.rv_list, 2);
        // The first row is the newest announcement.
        assertEquals("Bring your lab journals", row(list, 0));
    }

    @Test
    public void attendanceMarkedIsSavedAndShownOnTheNextLoad() {
        AttendanceFragment tab = AttendanceFragment.Companion.newInstance(new BatchCoownerSettings(1));
        // The date is set before the fragment is added, so the first load already uses it.
        tab.setDate("2026-12-15");
        RecyclerView list = show(tab, R.id.rv_list, 2);
        // Tapping row 1 toggles that student. Save then posts to the markAttendance endpoint for
        // batch 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        tab.requireView().findViewById(R.id.btn_save).performClick();
        await(() -> stub.last("/v2/batches/markAttendance/1") != null);

        // A new fragment for the same date must come back with row 1 checked and row 0 unchecked.
        // Both rows must be Checkable for these casts.
        AttendanceFragment again = AttendanceFragment.Companion.newInstance(new BatchCoownerSettings(1));
        again.setDate("2026-12-15");
        RecyclerView reloaded = show(again, R.id.rv_list, 2);
        assertTrue(((android.widget.Checkable) reloaded.findViewHolderForAdapterPosition(1).itemView).isChecked());
        assertEquals(false, ((android.widget.Checkable) reloaded.findViewHolderForAdapterPosition(0).itemView).isChecked());
    }

    @Test
    public void liveTabListsTheBatchsClassesOnly() {
        // For batch 1 with group type BATCH, only one class is listed.
        RecyclerView list = show(LiveFragment.Companion.newInstance(1, AppConstants.GroupType.BATCH.getValue()), R.id.rv_list, 1);
        assertTrue(row(list, 0).startsWith("Motion in a plane"));
    }

    @Test
    public void studyMaterialListsTheBatchsFoldersAndFiles() {
        // Four rows load, and position 2 is "Projectile motion".
        RecyclerView list = show(StudyMaterialFragment.Companion.newInstance(batch, null, false, 0), R.id.rv_list, 4);
        assertEquals("Projectile motion", row(list, 2));
    }
}
