package co.valmera.app.ui.tutor.createtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import droidninja.filepicker.FilePickerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The test wizard as the batch's tests tab opens it, with the seeded tutor logged in and the API
 * stand-in holding batch BATCH7 (two subjects, four active students).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTestActivityTest extends AppTest {

    private CreateTestActivity activity;

    @Before
    public void logIn() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserId(1);
        dataManager.setUserName("Asha Rao");
        dataManager.setOrganizationDetailsJson("{\"id\":101,\"code\":\"valmera\"}");
    }

    private void open() {
        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchId(7);
        batch.setBatchCode("BATCH7");
        batch.setName("Physics XI");
        batch.setCourseId(3);
        Intent intent = new Intent(app(), CreateTestActivity.class).putExtra("param_batch_details", batch);
        ActivityController<CreateTestActivity> controller = Robolectric.buildActivity(CreateTestActivity.class, intent).setup();
        activity = controller.get();
        await(() -> activity.findViewById(R.id.et_test_name) != null);
    }

    private void typeStep(String name, int type, String maxMarks) {
        ((EditText) activity.findViewById(R.id.et_test_name)).setText(name);
        activity.findViewById(type).performClick();
        ((EditText) activity.findViewById(R.id.et_max_marks)).setText(maxMarks);
        activity.findViewById(R.id.b_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private JsonObject createdTest() {
        JsonArray tests = stub.data.getAsJsonArray("tests");
        assertEquals(1, tests.size());
        return tests.get(0).getAsJsonObject();
    }

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Lets a frame (layout and rebinding) pass. */
    private static void frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Lets the calls the screen made on opening come back. */
    private void settle(String path) {
        await(() -> stub.last(path) != null);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineTestIsSavedWithItsMarksDateAndStudents() {
        open();
        typeStep("Unit test 1", R.id.rb_offline, "50");
        await(() -> activity.findViewById(R.id.b_assign) != null);

        // the students: all of the batch but Bhavna, picked in AssignTestToStudentsActivity
        activity.findViewById(R.id.ll_students).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AssignTestToStudentsActivity.class.getName(), request.intent.getComponent().getClassName());
        AssignTestToStudentsActivity assign = Robolectric.buildActivity(AssignTestToStudentsActivity.class, request.intent).setup().get();
        RecyclerView rows = assign.findViewById(R.id.rv_list);
        await(() -> rows.getAdapter().getItemCount() == 4 && rows.getChildCount() > 1);
        // everyone starts selected: none, then all again, then all but Bhavna
        assign.findViewById(R.id.tv_selectAll_students).performClick();
        frame();
        assign.findViewById(R.id.tv_selectAll_students).performClick();
        frame();
        row(rows, "Bhavna Iyer").performClick();
        frame();
        assign.findViewById(R.id.b_done).performClick();
        assertTrue(assign.isFinishing());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(assign).getResultIntent());
        assertEquals("Aarav Shah and 2 others", ((TextView) activity.findViewById(R.id.tv_students)).getText().toString());

        activity.findViewById(R.id.b_assign).performClick();
        await(() -> activity.isFinishing());

        JsonObject test = createdTest();
        assertEquals("Unit test 1", test.get("testName").getAsString());
        assertEquals(1, test.get("testType").getAsInt());
        assertEquals(50.0, test.get("maxMarks").getAsDouble(), 0);
        assertEquals("BATCH7", test.get("batchCode").getAsString());
        assertTrue(test.get("startTime").getAsString(), test.get("startTime").getAsString().contains("T10:00:00.000"));
        assertEquals(1, test.get("isAllSelected").getAsInt());
        assertEquals("[502]", test.get("unselectedIds").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TestBaseModel returned = shadowOf(activity).getResultIntent().getParcelableExtra("param_test");
        assertEquals(test.get("testId").getAsInt(), returned.getTestId());
    }

    @Test
    public void onlineTestWithoutSubjectIsStopped() {
        open();
        // the batch's two subjects arrive, so an online test asks for one
        settle("/v2/batch/subjects");
        typeStep("Weekly quiz", R.id.rb_online, "");
        await(() -> activity.findViewById(R.id.lv_items) != null);
        activity.findViewById(R.id.b_submit).performClick();
        assertEquals("Please Select Subject", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stub.data.getAsJsonArray("tests").size());
        assertFalse(activity.isFinishing());
    }
}
