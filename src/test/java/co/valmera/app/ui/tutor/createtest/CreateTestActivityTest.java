/*
 * Drives the tutor's test wizard end to end under Robolectric. Each test opens the activity with a
 * batch extra, walks its steps by clicking views and list items, and then reads the created test
 * back out of stub.data under batchTests/BATCH7. The @Before login sets the token, user id and
 * organization before open() builds the activity, and every helper that touches activity needs
 * open() to have run first. Results from screens started for a result (the student picker and the
 * file picker) are built and handed back by hand through receiveResult. The main looper is idled
 * explicitly between clicks so that posted work runs.
 */
package co.valmera.app.ui.tutor.createtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.attachment.CustomUploadDialog;
import co.valmera.app.ui.common.utils.ConfirmDialog2;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The test wizard as the batch's tests tab opens it, with the seeded tutor logged in and the API
 * stand-in holding batch BATCH7 (two subjects, four active students).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTestActivityTest extends AppTest {

    /**
     * Set by open(). Every test reaches open() directly or through pickKinematics or
     * submitPracticeTest before it reads this field.
     */
    private CreateTestActivity activity;

    @Before
    public void logIn() {
        // Runs before each test, so each test starts with the same logged-in tutor.
        DataManager dataManager = app().getAppComponent().dataManager();
        // The failed-upload test replaces this token before submitting, which makes the upload
        // step fail.
        dataManager.setAccessToken("tok-asha");
        // offlineTestIsSavedWithItsMarksAndDate expects this id back as the created test's userId.
        dataManager.setUserId(1);
        dataManager.setUserName("Asha Rao");
        dataManager.setOrganizationDetailsJson("{\"id\":101,\"code\":\"valmera\"}");
    }

    private void open() {
        // The wizard reads this batch from the param_batch_details extra. Its code BATCH7 is the
        // key that created tests are stored under in stub.data, which createdTest() depends on.
        BatchBaseModel batch = new BatchBaseModel();
        batch.setBatchId(7);
        batch.setBatchCode("BATCH7");
        batch.setName("Physics XI");
        batch.setCourseId(3);
        Intent intent = new Intent(app(), CreateTestActivity.class).putExtra("param_batch_details", batch);
        ActivityController<CreateTestActivity> controller = Robolectric.buildActivity(CreateTestActivity.class, intent).setup();
        activity = controller.get();
        // The first step can attach after setup() returns, so the test waits for its name field
        // before typing into it.
        await(() -> activity.findViewById(R.id.et_test_name) != null);
    }

    /**
     * type is a radio button's view id, such as R.id.rb_offline, and it picks the test kind.
     * Online and practice callers pass an empty maxMarks.
     */
    private void typeStep(String name, int type, String maxMarks) {
        ((EditText) activity.findViewById(R.id.et_test_name)).setText(name);
        activity.findViewById(type).performClick();
        ((EditText) activity.findViewById(R.id.et_max_marks)).setText(maxMarks);
        activity.findViewById(R.id.b_next).performClick();
        // Idling after Next lets the fragment transaction for the next step run before the caller
        // looks for its views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private JsonObject createdTest() {
        // If nothing was stored, getAsJsonObject returns null and this chain throws before the
        // size check.
        JsonArray tests = stub.data.getAsJsonObject("batchTests").getAsJsonArray("BATCH7");
        // Exactly one stored test is required, so a submission made twice also fails here.
        assertEquals(1, tests.size());
        return tests.get(0).getAsJsonObject();
    }

    private static View row(RecyclerView rows, String name) {
        // Only the attached child views are scanned, not every adapter item. A row that is off
        // screen is therefore reported as missing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Lets a frame (layout and rebinding) pass. */
    private static void frame() {
        // Advancing 100 ms of looper time also runs delayed callbacks, not just tasks that are
        // already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Lets the calls the screen made on opening come back. */
    private void settle(String path) {
        // The test waits until the stub has recorded a request to path, then idles for a further
        // 300 ms of wall-clock time so the response's callbacks reach the main thread.
        await(() -> stub.last(path) != null);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineTestIsSavedWithItsMarksAndDate() {
        open();
        typeStep("Unit test 1", R.id.rb_offline, "50");
        await(() -> activity.findViewById(R.id.b_assign) != null);
        // When no students are chosen, the students row reads "All students".
        assertEquals("All students", ((TextView) activity.findViewById(R.id.tv_students)).getText().toString());
        activity.findViewById(R.id.b_assign).performClick();
        // Assigning finishes the activity once the create call has been handled, which is what the
        // wait detects.
        await(() -> activity.isFinishing());

        JsonObject test = createdTest();
        assertEquals("Unit test 1", test.get("testName").getAsString());
        assertEquals(1, test.get("testType").getAsInt());
        assertEquals(50.0, test.get("maxMarks").getAsDouble(), 0);
        assertEquals("BATCH7", test.get("batchCode").getAsString());
        assertEquals(1, test.get("userId").getAsInt());
        // Only the time of day is checked, so the assertion holds whatever day the test runs on.
        assertTrue(test.get("startTime").getAsString(), test.get("startTime").getAsString().contains("T10:00:00.000"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The wizard returns the created test under param_test, and its id must match the stored
        // batchTestId.
        TestBaseModel returned = shadowOf(activity).getResultIntent().getParcelableExtra("param_test");
        assertEquals(test.get("batchTestId").getAsInt(), returned.getBatchTestId());
    }

    @Test
    public void studentsPickedInAssignScreenComeBackToTheTest() {
        open();
        typeStep("Unit test 2", R.id.rb_offline, "25");
        await(() -> activity.findViewById(R.id.b_assign) != null);

        activity.findViewById(R.id.ll_students).performClick();
        // Robolectric records the intent rather than launching it, so the test builds the assign
        // screen from that intent itself.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AssignTestToStudentsActivity.class.getName(), request.intent.getComponent().getClassName());
        AssignTestToStudentsActivity assign = Robolectric.buildActivity(AssignTestToStudentsActivity.class, request.intent).setup().get();
        RecyclerView rows = assign.findViewById(R.id.rv_list);
        // the batch's four active students
        await(() -> rows.getAdapter().getItemCount() == 4 && rows.getChildCount() > 1);
        // everyone starts selected: none, then all again, then all but Bhavna
        assign.findViewById(R.id.tv_selectAll_students).performClick();
        // Select-all toggles every row, and the extra frame lets the list rebind before the next
        // click.
        frame();
        assign.findViewById(R.id.b_done).performClick();
        // With nobody selected, Done only shows a toast and the screen stays open.
        assertEquals("Please select student(s) first!", ShadowToast.getTextOfLatestToast());
        assertFalse(assign.isFinishing());
        assign.findViewById(R.id.tv_selectAll_students).performClick();
        frame();
        // Clicking a row toggles that one student, so three of the four stay selected.
        row(rows, "Bhavna Iyer").performClick();
        frame();
        assign.findViewById(R.id.b_done).performClick();
        assertTrue(assign.isFinishing());
        // The assign screen's result intent is passed back by hand, as if the system had delivered
        // it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(assign).getResultIntent());
        // The label shows the first selected name plus a count of the rest: three selected gives
        // one name and "2 others".
        assertEquals("Aarav Shah and 2 others", ((TextView) activity.findViewById(R.id.tv_students)).getText().toString());

        activity.findViewById(R.id.b_assign).performClick();
        await(() -> activity.isFinishing());
        JsonObject test = createdTest();
        // The selection is sent as "all, except": isAllSelected is 1 and unselectedIds holds only
        // the deselected student, 502.
        assertEquals(1, test.get("isAllSelected").getAsInt());
        assertEquals("[502]", test.get("unselectedIds").toString());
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
        // Written so that a missing batchTests object also counts as nothing stored.
        assertFalse(stub.data.has("batchTests") && stub.data.getAsJsonObject("batchTests").has("BATCH7"));
        assertFalse(activity.isFinishing());
    }

    /** An online test of the given title, with Physics and its chapter Kinematics picked. */
    private void pickKinematics(String title) {
        open();
        settle("/v2/batch/subjects");
        typeStep(title, R.id.rb_online, "");
        await(() -> activity.findViewById(R.id.lv_items) != null);
        pick("Physics");
        activity.findViewById(R.id.b_submit).performClick();
        // Physics has two chapters. Checking that b_assign is absent makes sure the wizard did not
        // skip ahead to the assign step.
        await(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2 && activity.findViewById(R.id.b_assign) == null);
        // The chapter is picked but not submitted, which leaves callers on the chapter step.
        pick("Kinematics");
    }

    @Test
    public void onlineTestTakesSubjectChapterAndTopicsFromTheLists() {
        pickKinematics("Motion quiz");
        activity.findViewById(R.id.b_submit).performClick();
        // Submitting Kinematics brings up its three topics.
        await(() -> list().getAdapter() != null && list().getAdapter().getCount() == 3);
        pick("Speed and velocity");
        // Topics are multi-select, so the second pick adds to the first instead of replacing it.
        pick("Projectile motion");
        activity.findViewById(R.id.b_submit).performClick();
        await(() -> activity.findViewById(R.id.b_assign) != null);
        activity.findViewById(R.id.b_assign).performClick();
        await(() -> activity.isFinishing());

        JsonObject test = createdTest();
        assertEquals(2, test.get("testType").getAsInt());
        // 21 and 301 are the ids the stub holds for Physics and Kinematics.
        assertEquals(21, test.get("subjectId").getAsInt());
        assertEquals("Physics", test.get("subjectName").getAsString());
        assertEquals(301, test.get("chapterId").getAsInt());
        // topicIds carries the ids of both picked topics.
        assertEquals("[3011,3013]", test.get("topicIds").toString());
        assertTrue(test.get("endTime").getAsString().contains("T10:00:00.000"));
    }

    @Test
    public void anotherSubjectShowsItsOwnChapters() {
        pickKinematics("Sets quiz");
        // Going back from the chapter step returns to the subject list, and idling lets the
        // fragment pop run.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pick("Mathematics");
        activity.findViewById(R.id.b_submit).performClick();
        // "Sets" as the first item shows that the chapters were loaded for Mathematics and were
        // not Physics' list reused.
        await(() -> list().getAdapter() != null && "Sets".equals(list().getAdapter().getItem(0)));
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void practiceTestIsSubmittedWithItsUploadedQuestionPaper() throws Exception {
        // The two files written here are the ones the picker lists, which pickAll checks with its
        // count of 2.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        write(documents, "paper-1.pdf", "%PDF-1.4 questions 1-10");
        write(documents, "paper-2.pdf", "%PDF-1.4 questions 11-20");
        submitPracticeTest();
        await(() -> activity.isFinishing());

        // both went through the upload dialog, which counted them
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload instanceof CustomUploadDialog);
        // The upload dialog counts finished uploads, so "2/2" means both files went through it.
        assertEquals("2/2", ((TextView) upload.findViewById(R.id.tv_dialog_count)).getText().toString());
        JsonObject test = createdTest();
        assertEquals(3, test.get("testType").getAsInt());
        // Total marks, pass marks and question count come from the form fields that
        // submitPracticeTest fills.
        assertEquals(40.0, test.get("totalMarks").getAsDouble(), 0);
        assertEquals(16.0, test.get("passMarks").getAsDouble(), 0);
        assertEquals(20, test.get("marksCount").getAsInt());
        JsonArray attachments = test.getAsJsonArray("attachments");
        assertEquals(2, attachments.size());
        JsonObject uploads = stub.data.getAsJsonObject("uploads");
        // A TreeSet sorts the names, so the final check does not depend on the order of upload.
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < 2; i++) {
            JsonObject attachment = attachments.get(i).getAsJsonObject();
            String name = attachment.get("fileName").getAsString();
            names.add(name);
            // Each attachment's url is the stub base URL plus uploads/ plus its key, and the same
            // key finds the stored bytes.
            assertEquals(stub.baseUrl() + "uploads/" + attachment.get("key").getAsString(), attachment.get("url").getAsString());
            // The stub keeps each upload Base64-encoded. Decoding it must give back exactly the
            // text that was written to that file.
            assertEquals("%PDF-1.4 questions " + (name.equals("paper-1.pdf") ? "1-10" : "11-20"), new String(Base64.getDecoder().decode(
                    uploads.get(attachment.get("key").getAsString()).getAsString()), StandardCharsets.UTF_8));
        }
        assertEquals("[paper-1.pdf, paper-2.pdf]", names.toString());
    }

    @Test
    public void sameNamedFilesAreUploadedUnderNamesOfTheirOwn() throws Exception {
        write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "paper.pdf", "%PDF-1.4 part A");
        // The same name in Downloads makes the picker list two files both called paper.pdf.
        write(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "paper.pdf", "%PDF-1.4 part B");
        submitPracticeTest();
        await(() -> activity.isFinishing());

        JsonArray attachments = createdTest().getAsJsonArray("attachments");
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < attachments.size(); i++) names.add(attachments.get(i).getAsJsonObject().get("fileName").getAsString());
        // The second copy becomes paper_1.pdf, with the suffix before the extension, so the two
        // attachments keep distinct names.
        assertEquals("[paper.pdf, paper_1.pdf]", names.toString());
    }

    @Test
    public void failedUploadsAreReportedAndNothingIsSubmitted() throws Exception {
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        write(documents, "paper-1.pdf", "%PDF-1.4 questions 1-10");
        write(documents, "paper-2.pdf", "%PDF-1.4 questions 11-20");
        // the server no longer knows the session, so no signed URL is given
        app().getAppComponent().dataManager().setAccessToken("tok-unknown");
        submitPracticeTest();
        // A failed upload is reported in a ConfirmDialog2, so the test waits for that dialog
        // rather than for the activity to finish.
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        // textOf collects every text in the dialog, so the message is found wherever it sits in
        // the layout.
        assertTrue(textOf(failed), textOf(failed).contains(
                "The selected files failed to upload. Please check your internet and try again"));
        assertFalse(stub.data.has("batchTests") && stub.data.getAsJsonObject("batchTests").has("BATCH7"));
        // Neither file reached the uploads store, and no test was created.
        assertEquals(0, stub.data.getAsJsonObject("uploads").size());
        assertFalse(activity.isFinishing());
    }

    private static void write(File folder, String name, String content) throws Exception {
        // The mkdirs result is ignored. An existing folder is fine, and an existing file is
        // overwritten.
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** A practice test whose question paper is every file the picker lists, with its marks. */
    private void submitPracticeTest() {
        open();
        typeStep("Practice set 3", R.id.rb_practice, "");
        // For a practice test, the step after the first one is the question-paper step with its
        // upload button.
        await(() -> activity.findViewById(R.id.b_upload_paper) != null);

        // the sheet's third choice opens the file picker, where both papers are picked
        activity.findViewById(R.id.b_upload_paper).performClick();
        // The sheet is a DialogFragment that is added asynchronously, so find returns null until
        // its dialog exists.
        await(() -> find(R.id.third_option) != null);
        find(R.id.third_option).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        // The picker's own result intent is handed back as the wizard's activity result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickAll(picker));
        // Each picked file adds one row to ll_attachments.
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.ll_attachments)).getChildCount());

        ((EditText) activity.findViewById(R.id.et_total_marks)).setText("40");
        ((EditText) activity.findViewById(R.id.et_pass_marks)).setText("16");
        ((EditText) activity.findViewById(R.id.et_question_count)).setText("20");
        // Submitting starts the uploads and then the create call. Callers wait either for the
        // activity to finish or for the failure dialog.
        activity.findViewById(R.id.b_submit).performClick();
    }

    /** Every text a dialog shows. */
    private static String textOf(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        // Walks the dialog's view tree breadth-first from the decor view.
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            // Buttons extend TextView, so their labels are collected as well.
            if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
        }
        return text.toString();
    }

    /** A view of the question paper step's upload sheet. */
    private View find(int id) {
        // The sheet is a child of the question-paper fragment, so it is looked up in that
        // fragment's child manager. If the paper fragment is absent, this line throws.
        androidx.fragment.app.Fragment paper = activity.getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment");
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                paper.getChildFragmentManager().findFragmentByTag("UploadQuePaperSheet");
        // Returns null until the sheet has been added and its dialog created.
        return sheet == null || sheet.getDialog() == null ? null : sheet.getDialog().findViewById(id);
    }

    /** Checks every file the picker lists and returns what it answers. */
    private static Intent pickAll(FilePickerActivity picker) {
        // Relies on the picker's layout: the content root's first child is a group holding the
        // file list first and the confirm control second.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(0);
        assertEquals(2, files.getAdapter().getCount());
        // Clicks both rows with freshly built row views, which checks each of the two files.
        for (int i = 0; i < 2; i++) files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
        // The group's second child confirms the selection and finishes the picker.
        root.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    private ListView list() {
        // Every list step uses the id lv_items, so this returns whichever step's list is currently
        // shown.
        return activity.findViewById(R.id.lv_items);
    }

    /** Checks the item of the current step's list that reads text. */
    private void pick(String text) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The item objects are compared with the text by equals, so only a String item equal
            // to text matches. The first match is clicked.
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
