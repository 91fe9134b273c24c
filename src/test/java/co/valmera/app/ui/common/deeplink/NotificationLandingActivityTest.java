/*
 * Starts NotificationLandingActivity with a push payload in the param_json_object extra and checks
 * two things. First, the activity starts the screen named in the payload's deeplink. Second, a
 * click event built from the payload's eventMetadata reaches the stub's event list. The deeplink
 * and eventMetadata values are JSON strings nested inside the payload, which is why they are
 * escaped twice.
 */
package co.valmera.app.ui.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push tap: its click reaches the tracker and its deeplink opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLandingActivityTest extends AppTest {

    @Test
    public void theClickIsTrackedAndTheDeeplinkOpensItsScreen() {
        SignIn.mobile(app(), stub, "9876543210");
        // The outer object has type, deeplink and eventMetadata. The deeplink names COUPON_LIST,
        // and eventMetadata carries source push and notificationId 7.
        String payload = "{\"type\":\"COUPON\",\"deeplink\":\"{\\\"screen\\\":\\\"COUPON_LIST\\\"}\","
                + "\"eventMetadata\":\"{\\\"source\\\":\\\"push\\\",\\\"notificationId\\\":7}\"}";
        Intent tap = new Intent(app(), NotificationLandingActivity.class).putExtra("param_json_object", payload);
        NotificationLandingActivity activity = Robolectric.buildActivity(NotificationLandingActivity.class, tap).setup().get();

        // The started activity is read without waiting because it is recorded during setup. The
        // tracked event arrives later and so is awaited.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponListing.class.getName(), next.getComponent().getClassName());
        await(() -> stub.data.has("events") && stub.data.getAsJsonArray("events").size() > 0);
        JsonArray events = stub.data.getAsJsonArray("events");
        // Takes the last event, since other events may already be in the list.
        JsonObject click = events.get(events.size() - 1).getAsJsonObject();
        assertEquals("clicked", click.get("type").getAsString());
        assertEquals("push", click.get("source").getAsString());
        // notificationId from eventMetadata is expected under the event's payload object, while
        // source is copied to the event's top level.
        assertEquals(7, click.getAsJsonObject("payload").get("notificationId").getAsInt());
    }

    @Test
    public void aStudentsBatchTapOpensTheStudentsBatchPage() {
        SignIn.mobile(app(), stub, "9812345678");
        // paramOne carries the batch code. For a student number, SCREEN_BATCH_DETAILS resolves to
        // the student's batch page with that code.
        String payload = "{\"type\":\"BATCH\",\"deeplink\":\"{\\\"screen\\\":\\\"SCREEN_BATCH_DETAILS\\\",\\\"paramOne\\\":\\\"PHY11\\\"}\"}";
        Intent tap = new Intent(app(), NotificationLandingActivity.class).putExtra("param_json_object", payload);
        NotificationLandingActivity activity = Robolectric.buildActivity(NotificationLandingActivity.class, tap).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentBatchDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PHY11", next.getStringExtra("PARAM_BATCH_CODE"));
    }
}
