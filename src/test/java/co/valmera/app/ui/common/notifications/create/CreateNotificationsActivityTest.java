/*
 * Drives the create-notification screen through its pickers and its upload service, then reads
 * what was posted from the stub's notifications array. open signs in by mobile and builds the
 * screen from the router's CREATE_NOTIFICATIONS intent. write fills in the title and text and
 * answers the recipients and landing pickers by delivering results back to the activity. send taps
 * done, runs the AttachmentUploadService the screen started, and waits for the notification to
 * appear. The pickers must be answered before sending, and the service must be run by hand because
 * starting it only queues its intent.
 */
package co.valmera.app.ui.common.notifications.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity;
import co.valmera.app.ui.common.notifications.landing.LandingModel;
import co.valmera.app.ui.common.notifications.recieve.NotificationListFragment;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.utils.DatePickerDialogFragment;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.DeeplinkRouterTest;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateNotificationsActivityTest extends AppTest {

    /**
     * Reassigned by the scheduling test to the edit screen, so send and write always act on the
     * current screen.
     */
    private CreateNotificationsActivity activity;

    @Before
    public void open() {
        // Signs in before the screen is built, so the screen starts with a session.
        SignIn.mobile(app(), stub, "9876543210");
        activity = Robolectric.buildActivity(CreateNotificationsActivity.class, createIntent(null, null)).setup().get();
    }

    /** The screen as the router's CREATE_NOTIFICATIONS code opens it: a prefilled title and text. */
    private Intent createIntent(String title, String text) {
        // Null title and text give the blank screen that open uses; non-null values prefill it.
        return DeeplinkRouter.INSTANCE.resolveIntent(app(), DeeplinkRouterTest.model("CREATE_NOTIFICATIONS", title, text), null);
    }

    /** Writes the notification and picks its batch (Physics Class 11 A) and landing screen (Home) as the pickers answer. */
    private void write(String title, String text) {
        ((EditText) activity.findViewById(R.id.et_notification_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_notification_text)).setText(text);
        activity.findViewById(R.id.ll_select_recipients).performClick();
        // The recipients picker is started for a result. Its request is kept so the answer can be
        // delivered back to that same request.
        ShadowActivity.IntentForResult recipients = shadowOf(activity).getNextStartedActivityForResult();
        RecipientModel batch = new RecipientModel();
        batch.setName("Physics Class 11 A");
        batch.setValue(201);
        ArrayList<RecipientModel> batches = new ArrayList<>();
        batches.add(batch);
        // Answers with one batch, value 201, and all-batches 0 as the picked recipients.
        shadowOf(activity).receiveResult(recipients.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", batches).putExtra("PARAM_ALL_BATCHES_SELECTED", 0));
        activity.findViewById(R.id.llLandingContainer).performClick();
        ShadowActivity.IntentForResult landing = shadowOf(activity).getNextStartedActivityForResult();
        LandingModel home = new LandingModel();
        home.setName("Home");
        home.setValue("SCREEN_HOME");
        // The landing picker answers with a LandingModel whose value SCREEN_HOME is later expected
        // as the notification's deeplink screen.
        shadowOf(activity).receiveResult(landing.intent, Activity.RESULT_OK, new Intent().putExtra("param_landing_model", home));
    }

    /** Sends as the screen does: the background service it starts posts the notification. */
    private JsonObject send(String title) {
        // Done does not post by itself: it starts AttachmentUploadService, which the next lines
        // run.
        activity.findViewById(R.id.b_done).performClick();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AttachmentUploadService.class.getName(), service.getComponent().getClassName());
        // A started service is only queued under Robolectric, so the service is created and given
        // its start command here, with start id 1.
        Robolectric.buildService(AttachmentUploadService.class, service).create().startCommand(0, 1);
        // notification() matches on the stored type field, which holds the title passed here. The
        // wait ends once a notification with that title exists.
        await(() -> notification(title) != null);
        return notification(title);
    }

    /** The dialog of the picker shown under tag. */
    private android.app.Dialog shown(String tag) {
        // Polls until the fragment under the tag exists, has a dialog, and that dialog is showing,
        // so the caller then acts on a live dialog.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private JsonObject notification(String type) {
        for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
            // Returns the first match by type, or null when none matches.
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void sendsANotificationWithItsRecipientsLandingScreenAndSms() {
        write("Physics test", "Test on Monday at 9.");
        ((CheckBox) activity.findViewById(R.id.cb_send_sms_homework_old)).setChecked(true);

        JsonObject sent = send("Physics test");
        assertEquals("[2,3]", sent.get("receivers").toString());
        assertEquals(1, sent.get("sendSMS").getAsInt());
        // The landing choice is posted as a JSON string holding only the screen value.
        assertEquals("{\"screen\":\"SCREEN_HOME\"}", sent.get("deeplink").getAsString());
        // Without a schedule, scheduledAt is an empty string rather than absent.
        assertEquals("", sent.get("scheduledAt").getAsString());
    }

    @Test
    public void sendsToTheRecipientsKeptAfterRemovingAllCoursesAndBackingOutOfThePicker() {
        write("Holiday", "School is closed on Friday.");
        // the batch again, and all courses; then the courses chip is removed
        activity.findViewById(R.id.ll_select_recipients).performClick();
        ArrayList<RecipientModel> batches = new ArrayList<>(), courses = new ArrayList<>();
        // Values under 300 go to batches and the rest to courses, so 201 is a batch and 301 and
        // 302 are courses.
        for (int value : new int[]{201, 301, 302}) {
            RecipientModel group = new RecipientModel();
            group.setValue(value);
            (value < 300 ? batches : courses).add(group);
        }
        // The courses are returned with all-courses set to 1 alongside the batch.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", batches).putExtra("PARAM_ALL_BATCHES_SELECTED", 0)
                        .putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", courses).putExtra("PARAM_ALL_COURSES_SELECTED", 1));
        RecyclerView chips = activity.findViewById(R.id.rv_recipients);
        // Waits for the chip at position 1, which the next lines treat as the courses chip.
        await(() -> chips.findViewHolderForAdapterPosition(1) != null);
        View coursesChip = chips.findViewHolderForAdapterPosition(1).itemView;
        // Two course values give the label "2 Course(s)".
        assertEquals("2 Course(s)", ((TextView) coursesChip.findViewById(R.id.tv_recipient_name)).getText().toString());
        coursesChip.findViewById(R.id.iv_remove_recipient).performClick();
        // the picker opened again and left with back
        activity.findViewById(R.id.ll_select_recipients).performClick();
        // Backing out delivers RESULT_CANCELED with no data. The recipients left after the chip
        // was removed must survive it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // The same receivers as the first test: after removing the courses chip and cancelling the
        // picker, only batch 201 remains.
        assertEquals("[2,3]", send("Holiday").get("receivers").toString());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theScreenShowsItsFieldsBelowTheToolbar() {
        // Built with a prefilled title and text on a fixed 411x891 dp screen, so the layout is
        // measured at that size.
        CreateNotificationsActivity prefilled = Robolectric.buildActivity(CreateNotificationsActivity.class,
                createIntent("Fee reminder", "Fees are due on Friday.")).setup().get();
        View toolbar = prefilled.findViewById(R.id.toolbar);
        for (int id : new int[]{R.id.et_notification_title, R.id.et_notification_text, R.id.ll_select_recipients,
                R.id.llLandingContainer, R.id.tv_add_attachment, R.id.b_done}) {
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a view with no visible part. The resource
            // name is the assertion message, so a failure names the field.
            assertTrue(prefilled.getResources().getResourceEntryName(id), prefilled.findViewById(id).getGlobalVisibleRect(shown));
            // Each field must begin at or below the toolbar's bottom edge and have some height,
            // meaning it is not hidden under the toolbar.
            assertTrue(prefilled.getResources().getResourceEntryName(id), shown.top >= toolbar.getBottom() && shown.height() > 0);
        }
        assertEquals("Fee reminder", ((EditText) prefilled.findViewById(R.id.et_notification_title)).getText().toString());
    }

    /** The time as the lists and the schedule show it, in this device's zone. */
    private String listed(Calendar time) {
        // Uses the app's date_format_hour_minute_month_name pattern with the default locale; the
        // panel, detail and edit screen texts are compared against this result.
        return new SimpleDateFormat(app().getString(R.string.date_format_hour_minute_month_name), Locale.getDefault()).format(time.getTime());
    }

    /** The one notification of the SCHEDULED tab, once shown (after its header). */
    private static View scheduledRow(NotificationPanelActivity panel) {
        ((ViewPager) panel.findViewById(R.id.view_pager_notifications)).setCurrentItem(2);
        // Page 2 is selected first so the SCHEDULED fragment can have a view. Fragments without a
        // view are skipped.
        for (Fragment f : panel.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && "SCHEDULED".equals(((NotificationListFragment) f).getType()) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.rv_notification);
                // Measures and lays out the list at 1080x1920 by hand, so its rows exist as
                // children without a real window.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                // Exactly two children means a header and then one notification. Any other count
                // returns null, so the caller keeps waiting.
                return list.getChildCount() == 2 ? list.getChildAt(1) : null;
            }
        }
        return null;
    }

    @Test
    public void schedulesANotificationForTheTimePicked() {
        write("Results", "Results come out at 10.");
        ((SwitchCompat) activity.findViewById(R.id.sw_later_schedule)).setChecked(true);
        // Tomorrow is taken from the device clock, so the picked date is a day after the test
        // runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The switch is turned on before the schedule button opens the date picker.
        activity.findViewById(R.id.ll_btn_schedule_later).performClick();
        DatePickerDialog date = (DatePickerDialog) shown(DatePickerDialogFragment.TAG);
        // Calendar.MONTH is zero-based, which is the form updateDate takes, so the value passes
        // straight through.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, a separate dialog under its own tag.
        TimePickerDialog time = (TimePickerDialog) shown(co.valmera.app.ui.common.utils.TimePickerDialog.TAG);
        // 10:00 in 24-hour form, matched by HOUR_OF_DAY 10 below.
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject scheduled = send("Results");
        // The stored form is kept to compare against after the edit.
        String at = scheduled.get("scheduledAt").getAsString();
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        // The expected text is built from the same Calendar, set to the hour and minute the time
        // picker was given.
        String at10 = listed(tomorrow);

        // its time in the SCHEDULED tab (a premium tutor's) and in its detail; the detail's edit keeps it
        app().getAppComponent().dataManager().setPremiumType("premium");
        // The panel is built after the premium type is set, so it starts with it.
        NotificationPanelActivity panel = Robolectric.buildActivity(NotificationPanelActivity.class).setup().get();
        await(() -> scheduledRow(panel) != null);
        View row = scheduledRow(panel);
        // The row's time text must equal tomorrow at 10:00 as formatted by listed.
        assertEquals(at10, ((TextView) row.findViewById(R.id.tv_time_ago)).getText().toString());
        row.performClick();
        // Tapping the row starts the detail for a result, and that intent builds the detail
        // screen.
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                shadowOf(panel).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(at10, ((TextView) detail.findViewById(R.id.layout_item_notification).findViewById(R.id.tv_time_ago)).getText().toString());
        // The detail's edit item starts the create screen again with this notification.
        shadowOf(detail).clickMenuItem(R.id.option_edit);
        // activity now points at the edit screen, so send below taps its done button and runs its
        // upload service.
        activity = Robolectric.buildActivity(CreateNotificationsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(at10, ((TextView) activity.findViewById(R.id.tv_data_time_schedule)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_notification_title)).setText("Results day");
        // Changing only the title must leave scheduledAt exactly as first posted. send finds the
        // edited notification by its new title.
        assertEquals(at, send("Results day").get("scheduledAt").getAsString());
    }
}
