/*
 * Exercises the tutor's batch page from end to end. Each test signs in by mobile, opens the home,
 * clicks the Physics XI row and builds BatchDetailsActivity from the intent the home started, then
 * waits for its eight tabs. From there the tests follow overview buttons, tabs, settings and the
 * page's shared add button into the screens they start. Each such screen is built from its
 * captured intent and driven, and its result is handed back with receiveResult. The tests then
 * check both the page and the JSON in stub.data.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.utils.InputDialogFragment;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingFragment;
import co.valmera.app.ui.tutor.batchTimings.BatchTimingsFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.tutor.batchdetails.attendance.AttendanceFragment;
import co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.edut.R;
import co.valmera.stub.ApiStub;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The seeded tutor's batch page, opened from the home's batch row, and the jobs its tabs and settings lead to. */
@RunWith(RobolectricTestRunner.class)
public class BatchDetailsActivityTest extends AppTest {

    private HomeActivity home;
    private BatchDetailsActivity page;
    private TabLayout tabs;
    private TabPagerAdapter pages;

    @Before
    public void openPhysicsFromTheHome() {
        // Signing in by mobile happens before the home is built, so the home lists this tutor's
        // batches.
        SignIn.mobile(app(), stub, "9876543210");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        page = openPhysics(home);
        tabs = page.findViewById(R.id.tab_layout);
        pages = (TabPagerAdapter) ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter();
    }

    /** The Physics XI page, opened by its row on the tutor's home, once it shows its stored tabs. */
    public static BatchDetailsActivity openPhysics(HomeActivity home) {
        // Walks the home rows by each item's toString until one starts with Physics XI. The loop
        // has no upper bound, so the batch must be in the seeded data.
        ListView rows = homeRows(home);
        int physics = 0;
        while (!rows.getAdapter().getItem(physics).toString().startsWith("Physics XI")) physics++;
        shadowOf(rows).performItemClick(physics);
        // The row click only records an intent. The page is built from the BatchDetailsActivity
        // intent that started picks out, and counts as ready once its tab layout shows 8 tabs.
        BatchDetailsActivity page = Robolectric.buildActivity(BatchDetailsActivity.class, started(home, BatchDetailsActivity.class)).setup().get();
        await(() -> ((TabLayout) page.findViewById(R.id.tab_layout)).getTabCount() == 8);
        return page;
    }

    /** The home's batches tab, once it lists the tutor's batches. */
    public static ListView homeRows(HomeActivity home) {
        // First waits for the home pager and its adapter to have at least one page. Then it waits
        // for the batches fragment at page 0 to have a view whose list has an adapter.
        await(() -> home.findViewById(R.id.view_pager_home) != null && ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter() != null
                && ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter().getCount() > 0);
        Fragment batches = ((TabPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager_home)).getAdapter()).getItem(0);
        await(() -> batches.getView() != null && ((ListView) batches.requireView().findViewById(R.id.lvItems)).getAdapter() != null);
        return batches.requireView().findViewById(R.id.lvItems);
    }

    /** The next screen of this kind that the activity started (others it opened on its own are passed by). */
    public static Intent started(Activity from, Class<?> screen) {
        Intent next;
        // Each call takes intents from the queue, skipped ones included, so a later call for the
        // same screen needs a new start. An empty queue gives null and ends the test with an
        // AssertionError.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        if (next == null) throw new AssertionError(screen.getSimpleName() + " was not started");
        return next;
    }

    private View overview(int id) {
        // The overview is the fragment at tab 0, and its view must already exist, because
        // requireView throws otherwise.
        return pages.getItem(0).requireView().findViewById(id);
    }

    /** The tab at index shown, with the page's add button once the tab offers it. */
    private Fragment show(int index, boolean withAdd) {
        // Selecting the tab switches the pager. Only when withAdd is true does the call wait for
        // the page's shared add button to show.
        tabs.getTabAt(index).select();
        if (withAdd) await(() -> page.findViewById(R.id.fab_batch_details).getVisibility() == View.VISIBLE);
        return pages.getItem(index);
    }

    /** The batch settings, opened from the overview, left with the button given; the page takes their result. */
    private void settings(int button) {
        overview(R.id.btn_batch_settings).performClick();
        Intent intent = started(page, BatchSettingsActivity.class);
        // the batch, with its co-owner settings, crosses a Parcel as on a device
        Parcel parcel = Parcel.obtain();
        // Writing the Intent into a Parcel and reading it back rebuilds the serializable BatchList
        // extra. The check that student management permission is still 1 proves the co-owner
        // settings survive the round trip.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent carried = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1, ((BatchList) carried.getSerializableExtra("param_batch_details")).getBatchCoownerSettings().getStudentManagementPermission());
        BatchSettingsActivity settings = Robolectric.buildActivity(BatchSettingsActivity.class, carried).setup().get();
        settings.findViewById(button).performClick();
        // Only the close button asks for confirmation, so only that case also presses the latest
        // dialog's positive button.
        if (button == R.id.btn_settings_close) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(settings::isFinishing);
        // The settings screen's own result code and intent go to the page, which decides from them
        // what to start or whether to finish.
        shadowOf(page).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    private JsonObject homeBatch(String name) {
        // Returns the first homeBatches entry whose name matches exactly, or null when none does.
        for (JsonElement e : stub.data.getAsJsonArray("homeBatches")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // The 480x4000 layout gives every row of a short list a child view and a view holder. The
        // method returns the same list so calls can be chained.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void theOwnerSeesTheStoredTabsWithAttendanceAndOpensTheTimings() {
        // The header and tab titles come from the stored batch. The name is Physics XI and the
        // role OWNER, Students sits at tab 1 and Homework at tab 4, and the attendance fragment is
        // at index 6.
        assertEquals("Physics XI", ((TextView) page.findViewById(R.id.tv_batch_name)).getText().toString());
        assertEquals("OWNER", ((TextView) page.findViewById(R.id.tv_batch_role)).getText().toString());
        assertEquals("Students", tabs.getTabAt(1).getText().toString());
        assertEquals("Homework", tabs.getTabAt(4).getText().toString());
        assertTrue(pages.getItem(6) instanceof AttendanceFragment);
        // The overview's attendance button must switch the pager to tab 6.
        overview(R.id.btn_attendance).performClick();
        await(() -> tabs.getSelectedTabPosition() == 6);

        // the overview's timings open the batch's timings, where a class can be added
        overview(R.id.tv_timings_title).performClick();
        Intent intent = started(page, BatchTimingActivity.class);
        assertEquals(1, intent.getIntExtra("PARAM_BATCH_ID", 0));
        BatchTimingActivity timings = Robolectric.buildActivity(BatchTimingActivity.class, intent).setup().get();
        BatchTimingFragment monday = (BatchTimingFragment) TabPagerAdapter.findFragment(timings.getSupportFragmentManager(), R.id.viewPager, 0);
        // The add button lives in the Monday child timings fragment. The CreateClassActivity
        // intent it starts must still carry batch id 1.
        monday.getChildFragmentManager().findFragmentById(R.id.fl_timings).requireView().findViewById(R.id.fab_add_batch_time).performClick();
        assertEquals(1, started(timings, CreateClassActivity.class).getIntExtra("PARAM_BATCH_ID", 0));
    }

    @Test
    public void joinRequestsShownFromTheOverviewAreAcceptedFromTheStudentsTab() {
        // Turning on the join requests switch jumps to the students tab. That tab must then show
        // two rows loaded from a students request with type=requested.
        overview(R.id.switch_join_requests).performClick();
        await(() -> tabs.getSelectedTabPosition() == 1);
        RecyclerView students = pages.getItem(1).requireView().findViewById(R.id.rv_students);
        await(() -> students.getAdapter().getItemCount() == 2);
        assertEquals("requested", stub.last("/v2/batches/PHY11/students").query("type"));

        pages.getItem(1).requireView().findViewById(R.id.btn_students_requests).performClick();
        Intent intent = started(page, RequestedStudentsActivity.class);
        RequestedStudentsActivity requests = Robolectric.buildActivity(RequestedStudentsActivity.class, intent).setup().get();
        RecyclerView list = requests.findViewById(R.id.rv_students);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Accept all asks for confirmation first. After the positive button, the requests list
        // must be empty.
        requests.findViewById(R.id.tv_accept_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
        // Even though the result is RESULT_CANCELED with no data, the students tab is expected to
        // show three rows afterwards.
        shadowOf(page).receiveResult(intent, Activity.RESULT_CANCELED, null);
        await(() -> students.getAdapter().getItemCount() == 3);
    }

    @Test
    public void studentsAddedFromTheOverviewNeedANameAndJoinTheBatch() {
        // Both the students tab's add button and the overview's add button start
        // AddStudentsActivity with the batch code. The first intent is only checked; the second is
        // the one driven.
        pages.getItem(1).requireView().findViewById(R.id.btn_students_add).performClick();
        assertEquals("PHY11", started(page, AddStudentsActivity.class).getStringExtra("PARAM_BATCH_CODE"));
        overview(R.id.btn_add_students).performClick();
        Intent intent = started(page, AddStudentsActivity.class);
        AddStudentsActivity add = Robolectric.buildActivity(AddStudentsActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_mobile)).setText("9876500011");
        add.findViewById(R.id.btn_add_row).performClick();
        assertEquals(add.getString(R.string.batch2_name_and_mobile), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("Nisha Pal");
        add.findViewById(R.id.btn_add_row).performClick();
        add.findViewById(R.id.btn_save).performClick();
        await(add::isFinishing);
        // Once the save finishes, its result is handed back and the students tab must show two
        // rows.
        shadowOf(page).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView students = pages.getItem(1).requireView().findViewById(R.id.rv_students);
        await(() -> students.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theBatchEditedFromTheOverviewShowsItsNewName() {
        overview(R.id.btn_edit_batch).performClick();
        Intent intent = started(page, UpdateBatchActivity.class);
        UpdateBatchActivity edit = Robolectric.buildActivity(UpdateBatchActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_batch_name)).setText("Physics XI (2027)");
        // The new name is saved through the batch's edit request. After the result comes back, the
        // header shows the new name and still shows the OWNER role.
        edit.findViewById(R.id.b_save).performClick();
        await(edit::isFinishing);
        shadowOf(page).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Physics XI (2027)", ((TextView) page.findViewById(R.id.tv_batch_name)).getText().toString());
        assertEquals("OWNER", ((TextView) page.findViewById(R.id.tv_batch_role)).getText().toString());
        assertEquals("Physics XI (2027)", stub.last("/v2/batches/PHY11/edit").json().get("name").getAsString());
    }

    @Test
    public void settingsOpenTheTimingsToEdit() {
        // The timings button in settings must lead the page to start BatchTimingActivity with the
        // batch code and edit permission 1.
        settings(R.id.btn_settings_timings);
        Intent timings = started(page, BatchTimingActivity.class);
        assertEquals("PHY11", timings.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals(1, timings.getIntExtra("PARAM_HAS_EDIT_PERM", 0));
    }

    @Test
    public void aBatchClosedInSettingsIsArchivedAndItsPageCloses() {
        // Closing archives the batch: the page finishes with BATCH_CLOSED_CODE, and the home
        // entry's isArchive becomes 1.
        settings(R.id.btn_settings_close);
        assertTrue(page.isFinishing());
        assertEquals(BatchDetailsActivity.BATCH_CLOSED_CODE, shadowOf(page).getResultCode());
        assertEquals(1, homeBatch("Physics XI").get("isArchive").getAsInt());
    }

    @Test
    public void aBatchMadeFromThisOneInSettingsIsOnTheHome() {
        // The new-batch button in settings starts CreateBatchActivity with this batch's details.
        // The saved copy must appear among the home batches with owner user id 1.
        settings(R.id.btn_settings_new_batch);
        Intent intent = started(page, CreateBatchActivity.class);
        assertEquals("PHY11", ((BatchList) intent.getSerializableExtra("param_batch_details")).getBatchCode());
        CreateBatchActivity create = Robolectric.buildActivity(CreateBatchActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.et_batch_name)).setText("Physics XI B");
        create.findViewById(R.id.b_save).performClick();
        await(create::isFinishing);
        assertEquals(1, homeBatch("Physics XI B").get("ownerUserId").getAsInt());
    }

    @Test
    public void homeworkAddedWithThePagesAddButtonIsListed() {
        // Tab 4 is Homework. The add button opens an InputDialogFragment in the tab's child
        // fragment manager, and the idle lets it be found by its tag.
        Fragment tab = show(4, true);
        page.findViewById(R.id.fab_batch_details).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag(InputDialogFragment.TAG)).requireView();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("Projectile problems");
        dialog.findViewById(R.id.btn_input_positive).performClick();
        RecyclerView list = tab.requireView().findViewById(R.id.rv_list);
        // Three rows are expected once the new homework is listed, and the request body must carry
        // the title that was typed.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Projectile problems", stub.last("/v3/1/homework").json().get("title").getAsString());
    }

    @Test
    public void anAnnouncementComposedWithThePagesAddButtonForTwoBatchesShowsOnce() {
        // Tab 5 holds announcements. The add button starts CreateMessageActivity, whose batch
        // picker is enabled only after it has loaded.
        Fragment tab = show(5, true);
        page.findViewById(R.id.fab_batch_details).performClick();
        CreateMessageActivity compose = Robolectric.buildActivity(CreateMessageActivity.class, started(page, CreateMessageActivity.class)).setup().get();
        await(() -> compose.findViewById(R.id.tv_pick_batches).isEnabled());
        compose.findViewById(R.id.tv_pick_batches).performClick();
        // the page's batch comes picked; the other is added in the multi-select
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        // The picker is started for a result with type TYPE_MULTI_ANNOUNCEMENT. Row 0, this batch,
        // comes already checked, and row 1 is clicked to add a second batch.
        assertEquals("TYPE_MULTI_ANNOUNCEMENT", pick.intent.getStringExtra("extra_type"));
        MultipleSelectionActivity picker = Robolectric.buildActivity(MultipleSelectionActivity.class, pick.intent).setup().get();
        RecyclerView choices = laidOut(picker.findViewById(R.id.rv_list));
        assertTrue(((CheckBox) choices.getChildAt(0).findViewById(R.id.cb_selectable)).isChecked());
        choices.getChildAt(1).performClick();
        picker.findViewById(R.id.btn_create_batch_announcement).performClick();
        // The picker's result intent is passed back as RESULT_OK, after which the compose screen
        // must list two batches.
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, ((RecyclerView) compose.findViewById(R.id.rv_batches)).getAdapter().getItemCount());
        ((EditText) compose.findViewById(R.id.et_message)).setText("Test on Monday");
        compose.findViewById(R.id.btn_preview).performClick();
        AnnouncementPreviewActivity preview = Robolectric.buildActivity(AnnouncementPreviewActivity.class,
                started(compose, AnnouncementPreviewActivity.class)).setup().get();
        preview.findViewById(R.id.btn_action).performClick();
        await(preview::isFinishing);
        // The message must also have been posted to the CHE12 announcements path.
        assertEquals("Test on Monday", stub.last("/batches/CHE12/announcements").json().get("message").getAsString());

        RecyclerView list = tab.requireView().findViewById(R.id.rv_list);
        // The test first waits for more than two rows, then idles and requires exactly three. This
        // shows the announcement sent to two batches appears once on this tab, at position 0.
        await(() -> list.getAdapter().getItemCount() > 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Test on Monday", ((TextView) laidOut(list).findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void aTestCreatedWithTheTestsTabsAddButtonIsKeptForTheBatch() {
        // Tab 2 holds tests. The add button starts CreateTestActivity with this batch as a
        // parcelable BatchBaseModel.
        show(2, true);
        page.findViewById(R.id.fab_batch_details).performClick();
        Intent intent = started(page, CreateTestActivity.class);
        assertEquals("PHY11", ((BatchBaseModel) intent.getParcelableExtra("param_batch_details")).getBatchCode());
        CreateTestActivity create = Robolectric.buildActivity(CreateTestActivity.class, intent).setup().get();
        // The form's fields are waited for by id. An offline test with 40 max marks moves on to
        // the assign step, whose button may also appear later.
        await(() -> create.findViewById(R.id.et_test_name) != null);
        ((EditText) create.findViewById(R.id.et_test_name)).setText("Unit test 3");
        create.findViewById(R.id.rb_offline).performClick();
        ((EditText) create.findViewById(R.id.et_max_marks)).setText("40");
        create.findViewById(R.id.b_next).performClick();
        await(() -> create.findViewById(R.id.b_assign) != null);
        create.findViewById(R.id.b_assign).performClick();
        await(create::isFinishing);
        // The new test is expected as the last entry of the PHY11 array in batchTests.
        com.google.gson.JsonArray kept = stub.data.getAsJsonObject("batchTests").getAsJsonArray("PHY11");
        JsonObject test = kept.get(kept.size() - 1).getAsJsonObject();
        assertEquals("Unit test 3", test.get("testName").getAsString());
    }

    @Test
    public void aVideoDeletedFromTheResourcesTabIsGone() {
        // Tab 3 holds resources and is opened without waiting for the add button.
        RecyclerView list = show(3, false).requireView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View options = null;
        laidOut(list);
        // Takes the first laid-out row whose video options icon exists and is visible. If no row
        // has one, options stays null and the click below fails.
        for (int i = 0; options == null && i < list.getChildCount(); i++) {
            View o = list.getChildAt(i).findViewById(R.id.iv_video_options);
            if (o != null && o.getVisibility() == View.VISIBLE) options = o;
        }
        options.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with option_1. The row count is recorded before
        // the confirmation that follows is accepted.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.option_1));
        int rows = list.getAdapter().getItemCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // First the stored videos must drop to one; then the list must lose exactly one row.
        await(() -> stub.data.getAsJsonObject("batchResources").getAsJsonObject("PHY11").getAsJsonArray("videos").size() == 1);
        // the list, reloaded, holds each remaining row once, also after every answer has come
        await(() -> list.getAdapter().getItemCount() == rows - 1);
        // Waiting a further second before counting again gives any later answers time to arrive
        // and change the list.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aClassWithoutASubjectIsRefusedWithSelectSubject() {
        // The seeded Monday class loses its subject id and name while ApiStub.LOCK is held, so the
        // edit does not interleave with other code that holds the same lock.
        synchronized (ApiStub.LOCK) {
            JsonObject monday = stub.data.getAsJsonArray("batchClasses").get(0).getAsJsonObject();
            monday.remove("subjectId");
            monday.remove("subjectName");
        }
        overview(R.id.tv_timings_title).performClick();
        BatchTimingActivity timings = Robolectric.buildActivity(BatchTimingActivity.class, started(page, BatchTimingActivity.class)).setup().get();
        BatchTimingFragment day = (BatchTimingFragment) TabPagerAdapter.findFragment(timings.getSupportFragmentManager(), R.id.viewPager, 0);
        BatchTimingsFragment monday = (BatchTimingsFragment) day.getChildFragmentManager().findFragmentById(R.id.fl_timings);
        RecyclerView list = monday.requireView().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) monday.getChildFragmentManager().findFragmentByTag("BottomSheetDialog");
        ((android.view.ViewGroup) sheet.requireView().findViewById(R.id.ll_options)).getChildAt(0).performClick();
        UpdateClassActivity edit = Robolectric.buildActivity(UpdateClassActivity.class, started(timings, UpdateClassActivity.class)).setup().get();
        edit.findViewById(R.id.b_done).performClick();
        assertEquals("Select subject", ShadowToast.getTextOfLatestToast());
    }
}
