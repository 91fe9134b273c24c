package co.valmera.app.ui.common.liveClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.edut.R;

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

/** Scheduling live classes: for a batch, for several courses, and with no live minutes left. */
@RunWith(RobolectricTestRunner.class)
public class AgoraLiveClassesActivityTest extends AppTest {

    @Before
    public void logIn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    private AgoraLiveClassesActivity open(Intent intent) {
        AgoraLiveClassesActivity activity = Robolectric.buildActivity(AgoraLiveClassesActivity.class, intent).setup().get();
        await(() -> "5 hrs 0 mins".contentEquals(((TextView) activity.findViewById(R.id.timeLeft)).getText()));
        return activity;
    }

    private Intent forBatch(String type, String entityId, int scheduled) {
        return AgoraLiveClassesActivity.LaunchIntents.createIntent(app(), type, entityId, true, "Physics Crash Course", scheduled, "test");
    }

    /** Picks the date and time of the class in the screen's two pickers. */
    private static void pickTime(AgoraLiveClassesActivity activity, Calendar at) {
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog date = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialogFragment")).getDialog();
        ((DatePickerDialog) date).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((DatePickerDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog time = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        ((TimePickerDialog) time).updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        ((TimePickerDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at;
    }

    private JsonObject onlySession() {
        assertEquals(1, stub.data.getAsJsonArray("liveSessions").size());
        return stub.data.getAsJsonArray("liveSessions").get(0).getAsJsonObject();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void classIsScheduledRescheduledAndDeleted() {
        AgoraLiveClassesActivity activity = open(forBatch("1", "7", 0));
        ((EditText) activity.findViewById(R.id.et_title)).setText("Kinematics revision");
        ((EditText) activity.findViewById(R.id.totalStudents)).setText("30");
        activity.findViewById(R.id.llTimeSelector).performClick();
        Calendar at = tomorrowAt(10, 30);
        pickTime(activity, at);
        activity.findViewById(R.id.goLive).performClick();
        await(activity::isFinishing);
        assertEquals("Live class is scheduled", ShadowToast.getTextOfLatestToast());
        JsonObject session = onlySession();
        assertEquals("Kinematics revision", session.get("title").getAsString());
        assertEquals(at.getTimeInMillis() / 60_000, session.get("scheduleTime").getAsLong() / 60_000);
        assertEquals(900, session.get("expectedDuration").getAsLong());
        assertEquals("scheduled", session.get("status").getAsString());

        String id = session.get("liveSessionId").getAsString();
        AgoraLiveClassesActivity edit = open(AgoraLiveClassesActivity.LaunchIntents.createSessionIntent(app(), id, true));
        assertEquals("Kinematics revision", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        edit.findViewById(R.id.llTimeSelector).performClick();
        Calendar later = tomorrowAt(11, 45);
        pickTime(edit, later);
        edit.findViewById(R.id.goLive).performClick();
        confirm();
        await(edit::isFinishing);
        assertEquals(later.getTimeInMillis() / 60_000, onlySession().get("scheduleTime").getAsLong() / 60_000);

        AgoraLiveClassesActivity delete = open(AgoraLiveClassesActivity.LaunchIntents.createSessionIntent(app(), id, true));
        shadowOf(delete).clickMenuItem(R.id.option_1);
        confirm();
        await(delete::isFinishing);
        assertEquals("Live class is deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stub.data.getAsJsonArray("liveSessions").size());
    }

    @Test
    public void classForSeveralCoursesTakesThePickedCourses() {
        AgoraLiveClassesActivity activity = open(forBatch("3", "201", 1));
        activity.findViewById(R.id.ll_add_more_course).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CourseListLiveActivity picker = Robolectric.buildActivity(CourseListLiveActivity.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_course_list);
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // the launching course comes first and stays picked; the second is added
        assertEquals("Physics Crash Course", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_name_live)).getText().toString());
        list.getChildAt(0).findViewById(R.id.cb_course_selection).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_course_selection)).performClick();
        picker.findViewById(R.id.btn_proceed).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Physics Crash Course, Chemistry Basics", ((TextView) activity.findViewById(R.id.tv_selected_course)).getText().toString());
        assertEquals("Go live with 65 students", ((TextView) activity.findViewById(R.id.tv_no_of_student)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_title)).setText("Joint doubt session");
        activity.findViewById(R.id.goLive).performClick();
        await(activity::isFinishing);
        JsonObject body = stub.last("/v2/live/classes/createSession").json();
        assertEquals("[201,202]", body.get("courses").toString());
        assertEquals(2, onlySession().getAsJsonArray("courses").size());
    }

    @Test
    public void withNoLiveMinutesLeftTheScreenOffersTheRecharge() {
        stub.data.getAsJsonObject("liveRecharge").getAsJsonObject("101").addProperty("minutesLeft", 0);
        AgoraLiveClassesActivity activity = Robolectric.buildActivity(AgoraLiveClassesActivity.class, forBatch("1", "7", 1)).setup().get();
        await(() -> "0 hrs 0 mins".contentEquals(((TextView) activity.findViewById(R.id.timeLeft)).getText()));
        ((EditText) activity.findViewById(R.id.et_title)).setText("Kinematics revision");
        ((EditText) activity.findViewById(R.id.totalStudents)).setText("30");
        activity.findViewById(R.id.goLive).performClick();
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(0, stub.data.getAsJsonArray("liveSessions").size());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmsRechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertTrue(recharge.intent.getBooleanExtra("live", false));
        assertEquals(9098, recharge.requestCode);
    }
}
