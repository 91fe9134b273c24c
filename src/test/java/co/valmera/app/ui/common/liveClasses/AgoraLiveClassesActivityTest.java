/*
 * Drives AgoraLiveClassesActivity from three entry points and checks the live sessions that end up
 * in stub.data. The first test signs in and opens a batch page's live tab from the home screen. It
 * then runs edit, delete and add round trips: each tap starts the screen for a result, the screen
 * acts and finishes, and backTo hands its result to the host so the tab reloads. The second test
 * picks a second course through CourseListLiveActivity before creating one class for both. The
 * third empties the live minutes and expects the create to be refused with a snackbar that opens
 * the recharge screen.
 */
package co.valmera.app.ui.common.liveClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.live.LiveFragment;
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.edut.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live classes: a batch's rescheduled, deleted and added from its live tab; one for several courses; none with no live minutes left. */
@RunWith(RobolectricTestRunner.class)
public class AgoraLiveClassesActivityTest extends AppTest {

    @Before
    public void logIn() {
        // Every test starts with an access token; the first also signs in by mobile number.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    private AgoraLiveClassesActivity open(Intent intent) {
        // Builds the screen, then waits until the minutes-left label reads 5 hrs 0 mins, so
        // callers act only after that data has loaded. The third test cannot use this helper,
        // since it waits for 0 hrs 0 mins instead.
        AgoraLiveClassesActivity activity = Robolectric.buildActivity(AgoraLiveClassesActivity.class, intent).setup().get();
        await(() -> "5 hrs 0 mins".contentEquals(((TextView) activity.findViewById(R.id.timeLeft)).getText()));
        return activity;
    }

    private Intent forBatch(String type, String entityId, int scheduled) {
        // Only the type, entity id and scheduled value vary between callers; the other arguments
        // are fixed.
        return AgoraLiveClassesActivity.LaunchIntents.createIntent(app(), type, entityId, true, "Physics Crash Course", scheduled, "test");
    }

    /** Picks the date and time of the class in the screen's two pickers. */
    private static void pickTime(AgoraLiveClassesActivity activity, Calendar at) {
        // Pending transactions run first, or the date dialog fragment added by the time selector
        // click is not yet findable by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog date = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialogFragment")).getDialog();
        ((DatePickerDialog) date).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((DatePickerDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date is what leads to the time picker, so the looper is idled and
        // transactions run again before that fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog time = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        ((TimePickerDialog) time).updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        // Starts from the current time, so seconds and milliseconds stay as they are. The tests
        // therefore compare times in whole minutes. Adding a day first keeps the class in the
        // future whatever the hour.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at;
    }

    /** The class the test created, after the two the stand-in's seed keeps. */
    private JsonObject createdSession() {
        // The size check makes the index valid: exactly one session must have been added, at index
        // 2.
        assertEquals(3, stub.data.getAsJsonArray("liveSessions").size());
        return stub.data.getAsJsonArray("liveSessions").get(2).getAsJsonObject();
    }

    private JsonObject session(int id) {
        // Returns the stored object itself, or null once the session is gone, which is how the
        // delete is checked.
        for (JsonElement e : stub.data.getAsJsonArray("liveSessions")) {
            if (e.getAsJsonObject().get("liveSessionId").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The batch page's live tab and its rows once there are this many. */
    private static RecyclerView rows(LiveFragment tab, int count) {
        RecyclerView list = tab.requireView().findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() == count);
        // The list must be measured and laid out before getChildAt returns rows; the item count
        // alone shows only that data arrived.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Taps a control of the tab: the screen it starts. */
    private static Intent tap(Activity host, View control) {
        control.performClick();
        // The tab starts the screen for a result, so its intent is taken from the for-result
        // record. Each read consumes one entry, so every tap is read exactly once.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /** The screen's result, back to the tab. */
    private static void backTo(Activity host, Intent started, AgoraLiveClassesActivity screen) {
        // Delivers the finished screen's code and data to the host as if the started activity had
        // returned, so the tab can refresh.
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void confirm() {
        // Clicks the positive button of the newest dialog, which must be the confirmation just
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void savedClassIsRescheduledAndDeletedFromTheLiveTabAndANewOneAddedThere() {
        // Sign-in comes before the home screen is built, because the batch page is reached from
        // the home's rows.
        SignIn.mobile(app(), stub, "9876543210");
        // the home's Physics XI row, then its page's live tab
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        BatchDetailsActivity host = BatchDetailsActivityTest.openPhysics(home);
        ((TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(7).select();
        LiveFragment tab = (LiveFragment) ((TabPagerAdapter) ((ViewPager) host.findViewById(R.id.view_pager)).getAdapter()).getItem(7);
        await(() -> tab.getView() != null);

        // the saved class's row opens it to reschedule
        Intent started = tap(host, rows(tab, 1).getChildAt(0));
        AgoraLiveClassesActivity edit = open(started);
        assertEquals("Motion in a plane", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        edit.findViewById(R.id.llTimeSelector).performClick();
        Calendar later = tomorrowAt(11, 45);
        pickTime(edit, later);
        edit.findViewById(R.id.goLive).performClick();
        // Going live on an existing class asks for confirmation before the change is sent.
        confirm();
        await(edit::isFinishing);
        // Both sides are divided by 60000 to compare whole minutes. A picker set to 11:45 with
        // leftover seconds, and a stored 11:45:00, give the same minute.
        assertEquals(later.getTimeInMillis() / 60_000, session(601).get("scheduleTime").getAsLong() / 60_000);
        // The result goes back before the next tap so the tab has reloaded first.
        backTo(host, started, edit);

        // and to delete
        started = tap(host, rows(tab, 1).getChildAt(0));
        AgoraLiveClassesActivity delete = open(started);
        // Clicking option_1 and confirming should remove session 601, as the toast and the null
        // lookup then check.
        shadowOf(delete).clickMenuItem(R.id.option_1);
        confirm();
        await(delete::isFinishing);
        assertEquals("Live class is deleted", ShadowToast.getTextOfLatestToast());
        assertNull(session(601));
        backTo(host, started, delete);
        // Waits for the emptied list before the add button is tapped.
        rows(tab, 0);

        // the add button schedules a new class for the batch
        started = tap(host, tab.requireView().findViewById(R.id.fab_add_live));
        AgoraLiveClassesActivity add = open(started);
        ((EditText) add.findViewById(R.id.et_title)).setText("Kinematics revision");
        ((EditText) add.findViewById(R.id.totalStudents)).setText("30");
        ((CompoundButton) add.findViewById(R.id.switchToggleSchedule)).setChecked(true);
        add.findViewById(R.id.llTimeSelector).performClick();
        Calendar at = tomorrowAt(10, 30);
        pickTime(add, at);
        add.findViewById(R.id.goLive).performClick();
        await(add::isFinishing);
        assertEquals("Live class is scheduled", ShadowToast.getTextOfLatestToast());
        // The new session's id is read from liveSessionSeq, so it is found without being known
        // beforehand.
        JsonObject created = session(stub.data.get("liveSessionSeq").getAsInt());
        // The entity id is checked against 1, the value expected for the batch opened from home.
        assertEquals(1, created.get("entityId").getAsInt());
        assertEquals(at.getTimeInMillis() / 60_000, created.get("scheduleTime").getAsLong() / 60_000);
        assertEquals("scheduled", created.get("status").getAsString());
        backTo(host, started, add);
        // The first row's text starts with the new title, so the tab shows the added class after
        // its reload.
        assertTrue(((TextView) rows(tab, 1).getChildAt(0)).getText().toString().startsWith("Kinematics revision"));
    }

    @Test
    public void classForSeveralCoursesTakesThePickedCourses() {
        // Opened for entity 201, the launching course.
        AgoraLiveClassesActivity activity = open(forBatch("3", "201", 1));
        activity.findViewById(R.id.ll_add_more_course).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the intent the screen started, so it gets exactly the extras
        // the screen passes.
        CourseListLiveActivity picker = Robolectric.buildActivity(CourseListLiveActivity.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_course_list);
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // the launching course comes first and stays picked; the second is added
        assertEquals("Physics Crash Course", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_name_live)).getText().toString());
        // This click on the launching course checks that it cannot be unpicked; the next click
        // picks the second course.
        list.getChildAt(0).findViewById(R.id.cb_course_selection).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_course_selection)).performClick();
        picker.findViewById(R.id.btn_proceed).performClick();
        assertTrue(picker.isFinishing());
        // RESULT_OK and the picker's data are delivered by hand, as backTo does in the first test.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Physics Crash Course, Chemistry Basics", ((TextView) activity.findViewById(R.id.tv_selected_course)).getText().toString());
        // 65 is the total student count expected for both picked courses together.
        assertEquals("Go live with 65 students", ((TextView) activity.findViewById(R.id.tv_no_of_student)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_title)).setText("Joint doubt session");
        activity.findViewById(R.id.goLive).performClick();
        await(activity::isFinishing);
        JsonObject body = stub.last("/v2/live/classes/createSession").json();
        // The request body lists both course ids as a JSON array, with the launching course first.
        assertEquals("[201,202]", body.get("courses").toString());
        // createdSession also asserts that only one session was added.
        assertEquals(2, createdSession().getAsJsonArray("courses").size());
    }

    @Test
    public void withNoLiveMinutesLeftTheScreenOffersTheRecharge() {
        // Edits the seeded recharge entry keyed 101 in place before the screen loads, so the
        // screen reads zero minutes.
        stub.data.getAsJsonObject("liveRecharge").getAsJsonObject("101").addProperty("minutesLeft", 0);
        // Built directly instead of through open, whose wait for 5 hrs 0 mins would never end
        // here.
        AgoraLiveClassesActivity activity = Robolectric.buildActivity(AgoraLiveClassesActivity.class, forBatch("1", "7", 1)).setup().get();
        await(() -> "0 hrs 0 mins".contentEquals(((TextView) activity.findViewById(R.id.timeLeft)).getText()));
        ((EditText) activity.findViewById(R.id.et_title)).setText("Kinematics revision");
        ((EditText) activity.findViewById(R.id.totalStudents)).setText("30");
        activity.findViewById(R.id.goLive).performClick();
        // The snackbar's action view exists only once the refusal is shown, so the test waits for
        // it.
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // Still only the two seeded sessions, so nothing was created.
        assertEquals(2, stub.data.getAsJsonArray("liveSessions").size());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmsRechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertTrue(recharge.intent.getBooleanExtra("live", false));
        assertEquals(9098, recharge.requestCode);
    }
}
