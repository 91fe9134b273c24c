package co.valmera.app.ui.common.notifications.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.common.notifications.landing.LandingModel;
import co.valmera.app.ui.common.utils.DatePickerDialogFragment;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateNotificationsActivityTest extends AppTest {

    private CreateNotificationsActivity activity;

    @Before
    public void open() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        app().getAppComponent().dataManager().setUserType(co.valmera.app.utils.AppConstants.UserRole.TUTOR.getValue());
        activity = Robolectric.buildActivity(CreateNotificationsActivity.class).setup().get();
    }

    /** Writes the notification and picks its batch (Physics Class 11 A) and landing screen (Home) as the pickers answer. */
    private void write(String title, String text) {
        ((EditText) activity.findViewById(R.id.et_notification_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_notification_text)).setText(text);
        activity.findViewById(R.id.ll_select_recipients).performClick();
        ShadowActivity.IntentForResult recipients = shadowOf(activity).getNextStartedActivityForResult();
        RecipientModel batch = new RecipientModel();
        batch.setName("Physics Class 11 A");
        batch.setValue(201);
        ArrayList<RecipientModel> batches = new ArrayList<>();
        batches.add(batch);
        shadowOf(activity).receiveResult(recipients.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", batches).putExtra("PARAM_ALL_BATCHES_SELECTED", 0));
        activity.findViewById(R.id.llLandingContainer).performClick();
        ShadowActivity.IntentForResult landing = shadowOf(activity).getNextStartedActivityForResult();
        LandingModel home = new LandingModel();
        home.setName("Home");
        home.setValue("SCREEN_HOME");
        shadowOf(activity).receiveResult(landing.intent, Activity.RESULT_OK, new Intent().putExtra("param_landing_model", home));
    }

    /** Sends as the screen does: the background service it starts posts the notification. */
    private JsonObject send(String title) {
        activity.findViewById(R.id.b_done).performClick();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AttachmentUploadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AttachmentUploadService.class, service).create().startCommand(0, 1);
        await(() -> notification(title) != null);
        return notification(title);
    }

    /** The dialog of the picker shown under tag. */
    private android.app.Dialog shown(String tag) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private JsonObject notification(String type) {
        for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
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
        assertEquals("{\"screen\":\"SCREEN_HOME\"}", sent.get("deeplink").getAsString());
        assertEquals("", sent.get("scheduledAt").getAsString());
    }

    @Test
    public void schedulesANotificationForTheTimePicked() {
        write("Results", "Results come out at 10.");
        ((SwitchCompat) activity.findViewById(R.id.sw_later_schedule)).setChecked(true);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.ll_btn_schedule_later).performClick();
        DatePickerDialog date = (DatePickerDialog) shown(DatePickerDialogFragment.TAG);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) shown(co.valmera.app.ui.common.utils.TimePickerDialog.TAG);
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject scheduled = send("Results");
        assertTrue(scheduled.get("scheduledAt").getAsString(), scheduled.get("scheduledAt").getAsString().contains("T10:00:"));
    }
}
