/*
 * Drives a tutor's batch timing screens against the JSON in stub.data. The tests list one day's
 * classes and delete one through its bottom sheet, add a class once a subject and a faculty are
 * picked, and edit a class whose end time and subject are checked before it is saved. Each test
 * starts from the tutor session set in @Before. It checks both the screen's feedback (toasts, the
 * empty view, finishing) and the stored batchClasses entries. The pick and setTime helpers act out
 * the user's choices in SelectActivity and the time picker by handing results back to the activity
 * under test.
 */
package co.valmera.app.ui.tutor.batchTimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A batch's class timings: the day pages list them, a class is added, edited and deleted, each
 * reaching the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchTimingsTest extends AppTest {

    /**
     * Runs before each test and stores a tutor session with user 1 and tutor 11. These match
     * PARAM_BATCH_OWNER_UID 1 and PARAM_BATCH_OWNER_ID 11 in batchIntent.
     */
    @Before
    public void login() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setUserId(1);
        dataManager.setUserType(AppConstants.UserRole.TUTOR.getValue());
        dataManager.setTutorId(11);
    }

    /**
     * Searches stub.data's batchClasses array in order, matching by id. It returns null when no
     * entry has the id, and the delete test uses that to prove the class is gone.
     */
    private JsonObject storedClass(int id) {
        for (JsonElement e : stub.data.getAsJsonArray("batchClasses")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Extras as BatchTimingsFragment puts them for the add and edit screens. */
    private static Intent batchIntent(Class<?> screen) {
        // The component is set by class name under the app package. Batch code PHY11, course 7 and
        // batch id 1 pick out the batch whose classes the tests read and change.
        return new Intent().setClassName("co.valmera.edut", screen.getName())
                .putExtra("PARAM_BATCH_CODE", "PHY11").putExtra("PARAM_COURSE_ID", 7).putExtra("PARAM_BATCH_ID", 1)
                .putExtra("PARAM_BATCH_OWNER_ID", 11).putExtra("PARAM_BATCH_OWNER_UID", 1).putExtra("PARAM_BATCH_OWNER_NAME", "Asha Rao");
    }

    @Test
    public void dayPageListsItsClassesAndDeletesOne() {
        // The edit permission flag is 1 here. The row's bottom sheet is then expected to offer
        // Remove Class as its second option, which is checked below.
        Intent intent = batchIntent(BatchTimingActivity.class).putExtra("PARAM_HAS_EDIT_PERM", 1);
        BatchTimingActivity activity = Robolectric.buildActivity(BatchTimingActivity.class, intent).setup().get();
        // Monday is the first page
        BatchTimingFragment page = (BatchTimingFragment) TabPagerAdapter.findFragment(activity.getSupportFragmentManager(), R.id.viewPager, 0);
        BatchTimingsFragment monday = (BatchTimingsFragment) page.getChildFragmentManager().findFragmentById(R.id.fl_timings);
        RecyclerView list = monday.requireView().findViewById(R.id.recyclerView);
        // The list fills asynchronously. It must hold exactly one class before the presenter's
        // first timing is checked as id 9001.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(9001, monday.presenter.getTimings().get(0).getId());

        // RecyclerView creates no view holders until it is measured and laid out. Without this
        // 480x800 layout, findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling the main looper lets the click's fragment transaction run, so the bottom sheet
        // can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) monday.getChildFragmentManager().findFragmentByTag("BottomSheetDialog");
        android.view.ViewGroup options = sheet.requireView().findViewById(R.id.ll_options);
        // Option 1 is the remove action. Option 0 opens the edit screen, which another test uses.
        assertEquals("Remove Class", ((android.widget.TextView) options.getChildAt(1)).getText().toString());
        options.getChildAt(1).performClick();
        // The latest dialog is the confirmation raised by Remove Class, and its positive button
        // sends the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();

        // The empty view shows once the list has reloaded with no classes. After that, the stored
        // entry must be gone and the last request on its path must be a DELETE.
        await(() -> monday.requireView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertNull(storedClass(9001));
        assertEquals("DELETE", stub.last("/v2/batch/class/9001").method);
    }

    @Test
    public void addsAClassWithPickedSubjectAndFaculty() {
        // The class is created for day 2, labelled Tuesday, and the stored entry is checked for
        // day 2 below.
        Intent intent = batchIntent(CreateClassActivity.class)
                .putExtra("PARAM_DAY_SELECTED", 2).putExtra("PARAM_DAY_SELECTED_STR", "Tuesday");
        CreateClassActivity activity = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        // Waits for the faculties request and for two faculties and two subjects in the presenter.
        // pick reads the choices from the intent the row starts, so they must be loaded first.
        await(() -> stub.last("/v2/batch/faculties") != null && activity.presenter.getFaculties().size() == 2
                && activity.presenter.getSubjects().size() == 2);

        // Only a subject is picked (index 1). Pressing done without a faculty must be refused with
        // the Select faculty toast, and the activity stays open.
        pick(activity, R.id.ll_select_subject, AppConstants.ADD_OPTION_TYPE.Subject, 1);
        activity.findViewById(R.id.b_done).performClick();
        assertEquals("Select faculty", ShadowToast.getTextOfLatestToast());

        pick(activity, R.id.ll_select_faculty, AppConstants.ADD_OPTION_TYPE.Faculty, 1);
        activity.findViewById(R.id.b_done).performClick();

        // After finishing with RESULT_OK, the new class is looked up as id 9003. The test never
        // picks a start time, so 09:00:00 comes from the screen itself. Maths and Vikram Sen are
        // the items at index 1 of each list.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject added = storedClass(9003);
        assertEquals(2, added.get("day").getAsInt());
        assertEquals("09:00:00", added.get("start").getAsString());
        assertEquals("Maths", added.get("subjectName").getAsString());
        assertEquals("Vikram Sen", added.get("facultyName").getAsString());
    }

    /** Opens SelectActivity from the row and picks its item at index. */
    private static void pick(Activity activity, int row, AppConstants.ADD_OPTION_TYPE type, int index) {
        // The row click must start SelectActivity. Its NameId list is read from the started
        // intent. The item at index is sent back as the selection, together with the full list and
        // the option type that says whether a subject or a faculty was chosen.
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<NameId> items = started.getParcelableArrayListExtra("param_selectable_list");
        Intent result = new Intent().putExtra("param_add_option_type", type)
                .putParcelableArrayListExtra("param_selectable_list", items).putExtra("param_selected_item", (android.os.Parcelable) items.get(index));
        // receiveResult delivers RESULT_OK to the activity as if SelectActivity had finished.
        // getNextStartedActivity has already taken the intent from the queue, so each pick needs a
        // fresh click on the row.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    @Test
    public void editRefusesBadRangeAndMissingSubjectThenSaves() {
        // The timing has id 9001 and runs from 09:00:00 to 10:00:00. The id matches the stored
        // class that the save must update.
        Timing timing = new Timing(9001, 1, 1, "09:00:00", "10:00:00", -1, null, 11, "Asha Rao", null);
        Intent intent = batchIntent(UpdateClassActivity.class).putExtra("PARAM_TIMING", timing);
        UpdateClassActivity activity = Robolectric.buildActivity(UpdateClassActivity.class, intent).setup().get();

        // An end of 08:30 is before the 09:00 start, so done must be refused with
        // batch_time_invalid before the subject is checked.
        setTime(activity, R.id.ll_end_date, 8, 30);
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.batch_time_invalid), ShadowToast.getTextOfLatestToast());

        // With an end of 11:15 the range is valid, so the missing subject is refused next. This
        // shows the time check runs before the subject check.
        setTime(activity, R.id.ll_end_date, 11, 15);
        activity.findViewById(R.id.b_done).performClick();
        assertEquals("Select subject", ShadowToast.getTextOfLatestToast());

        // Subjects load asynchronously, and pick indexes into the list that SelectActivity's
        // intent carries, so both must be present first. Index 0 turns out to be Physics, as
        // asserted below.
        await(() -> activity.presenter.getSubjects().size() == 2);
        pick(activity, R.id.ll_select_subject, AppConstants.ADD_OPTION_TYPE.Subject, 0);
        activity.findViewById(R.id.b_done).performClick();

        await(activity::isFinishing);
        JsonObject edited = storedClass(9001);
        assertEquals("11:15:00", edited.get("end").getAsString());
        assertEquals("Physics", edited.get("subjectName").getAsString());
        // The array holding no more than two entries shows that the edit changed class 9001 in
        // place and did not add a new class.
        assertFalse(stub.data.getAsJsonArray("batchClasses").size() > 2);
        assertTrue(activity.isFinishing());
    }

    /** Opens the time picker from the row and sets hour:minute. */
    private static void setTime(UpdateClassActivity activity, int row, int hour, int minute) {
        // The row click shows the app's TimePickerDialog fragment. Idling commits it so it can be
        // found by TAG, and its dialog is the platform TimePickerDialog whose positive button
        // applies hour and minute.
        activity.findViewById(row).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(co.valmera.app.ui.common.utils.TimePickerDialog.TAG);
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle lets the work started by the time callback finish before the caller
        // presses done.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
