/*
 * Tests the notification detail screen for a tutor, with one already-sent and one scheduled
 * notification loaded into the stub before each test. The scheduled notification is opened with
 * the edit menu, and its editor's Done starts an AttachmentUploadService. The test runs that
 * service by hand, then polls the stub's data until the change appears. The sent notification is
 * opened with the delete menu, which must remove it from the stub and finish the screen with
 * RESULT_OK.
 */
package co.valmera.app.ui.common.notifications.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.data.model.notifications.NotificationResponseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity;
import co.valmera.edut.R;
import co.valmera.stub.ApiStub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailActivityTest extends AppTest {

    /**
     * The scheduled notification (id 4) has a future scheduledAt and a deeplinkForEdit that is
     * itself a JSON string, so its quotes are escaped twice.
     */
    private static final String SCHEDULED = "{\"id\": 4, \"senderId\": 1, \"tutorName\": \"Asha Rao\", \"type\": \"Results\","
            + " \"message\": \"Results come out soon.\", \"receivers\": [2, 3], \"readBy\": [], \"scheduledAt\": \"2030-01-10T09:00:00.000Z\","
            + " \"recipients\": \"1 Batch(s)\", \"deeplinkForEdit\": \"{\\\"name\\\":\\\"Home\\\",\\\"value\\\":\\\"SCREEN_HOME\\\"}\","
            + " \"createdAt\": \"2026-12-03T09:00:00.000Z\", \"notificationDate\": \"2030-01-10T09:00:00.000Z\", \"sendSMS\": 0}";
    /**
     * The sent notification (id 3) has an empty scheduledAt and no deeplinkForEdit.
     */
    private static final String SENT = "{\"id\": 3, \"senderId\": 1, \"tutorName\": \"Asha Rao\", \"type\": \"Test\","
            + " \"message\": \"Test on Monday.\", \"receivers\": [2, 3], \"readBy\": [], \"scheduledAt\": \"\", \"recipients\": \"1 Batch(s)\","
            + " \"createdAt\": \"2026-12-03T09:00:00.000Z\", \"notificationDate\": \"2026-12-03T09:00:00.000Z\", \"sendSMS\": 0}";

    /**
     * Runs before each test: it sets the token and tutor role first, then adds both records while
     * holding ApiStub.LOCK, so the additions never overlap other access to the same data.
     */
    @Before
    public void aSentAndAScheduledNotificationOfAsha() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        app().getAppComponent().dataManager().setUserType(co.valmera.app.utils.AppConstants.UserRole.TUTOR.getValue());
        synchronized (ApiStub.LOCK) {
            stub.data.getAsJsonArray("notifications").add(JsonParser.parseString(SENT));
            stub.data.getAsJsonArray("notifications").add(JsonParser.parseString(SCHEDULED));
        }
    }

    /** The screen as the list opens it: the tab's type and the notification as the list holds it. */
    private NotificationDetailActivity open(String type, String json) {
        // Gson turns the same JSON the stub serves into the model, so the screen starts with the
        // data the list would have passed it.
        NotificationResponseModel.NotificationData data = new com.google.gson.Gson().fromJson(json, NotificationResponseModel.NotificationData.class);
        Intent intent = new Intent(app(), NotificationDetailActivity.class).putExtra("PARAM_TYPE", type).putExtra("PARAM_NOTIFICATION_DATA", data);
        return Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
    }

    /**
     * A linear scan by id over the stub's notifications that returns null once a record is gone,
     * which is how the delete is detected.
     */
    private JsonObject notification(int id) {
        for (JsonElement e : stub.data.getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void theScheduledOneIsEditedAndTheSentOneDeleted() {
        NotificationDetailActivity scheduled = open("SCHEDULED", SCHEDULED);
        assertEquals("SCHEDULED", ((TextView) scheduled.findViewById(R.id.tv_type_label)).getText().toString());
        shadowOf(scheduled).clickMenuItem(R.id.option_edit);
        Intent edit = shadowOf(scheduled).getNextStartedActivity();
        CreateNotificationsActivity editor = Robolectric.buildActivity(CreateNotificationsActivity.class, edit).setup().get();
        // The editor fills its title field from the notification's type, so "Results" shows up
        // here.
        assertEquals("Results", ((EditText) editor.findViewById(R.id.et_notification_title)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_notification_title)).setText("Results day");
        editor.findViewById(R.id.b_done).performClick();
        // Done starts the upload service instead of sending directly, and Robolectric only records
        // that start, so the test builds the service and runs startCommand itself.
        Intent service = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(AttachmentUploadService.class, service).create().startCommand(0, 1);
        // The edit lands in the stub's type field, and it arrives asynchronously, so the test
        // polls for it.
        await(() -> "Results day".equals(notification(4).get("type").getAsString()));

        NotificationDetailActivity sent = open("SENT", SENT);
        shadowOf(sent).clickMenuItem(R.id.option_delete);
        // The record must be gone from the stub before the screen finishes, and each step is
        // awaited because both happen asynchronously.
        await(() -> notification(3) == null);
        await(sent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
    }
}
