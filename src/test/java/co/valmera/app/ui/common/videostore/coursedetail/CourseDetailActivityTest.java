/*
 * Drives the course detail screen under Robolectric against the stubbed server held in stub. One
 * test checks that tapping purchase only hands off to a checkout intent and records no purchase.
 * The other seeds a paid order and its purchase, reaches the screen through a push tap, and
 * follows the receipt download through DownloadPaymentReceiptService into a file. Both tests wait
 * for the course name loaded from the stub to show before asserting anything.
 */
package co.valmera.app.ui.common.videostore.coursedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.testing.HomeButtons;
import co.valmera.app.testing.SignIn;
import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A course's detail screen, opened with the course's id. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest extends StoreTest {

    /**
     * Builds the activity with the course id under PARAM_COURSE_ID, runs it through setup, and
     * returns only once tv_course_name shows name. contentEquals is used because getText returns a
     * CharSequence, which need not be a String.
     */
    private CourseDetailActivity open(int courseId, String name) {
        Intent intent = new Intent(app(), CourseDetailActivity.class).putExtra("PARAM_COURSE_ID", courseId);
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        await(() -> name.contentEquals(((TextView) activity.findViewById(R.id.tv_course_name)).getText()));
        return activity;
    }

    @Test
    public void purchaseGoesToTheCheckoutWhichAnswersUnpaid() {
        asStudent();
        CourseDetailActivity activity = open(502, "Chemistry Masterclass");
        // The label counts the course's sub courses, and course 502 in the stub's data is expected
        // to have exactly one.
        assertEquals("Sub Courses (1)", ((TextView) activity.findViewById(R.id.tv_sub_courses_label)).getText().toString());
        activity.findViewById(R.id.btn_purchase).performClick();

        // The checkout intent carries the amount as a long and the course id as a string, so 502
        // is compared as "502".
        Intent pay = checkout(activity);
        assertEquals(1200L, pay.getLongExtra("PARAM_AMOUNT", 0));
        assertEquals("502", pay.getStringExtra("PARAM_ID"));
        // A click on purchase must neither call the purchase endpoint nor add to storePurchases,
        // because buying is left to the checkout.
        assertNull(stub.last("/v2/course/purchase"));
        assertEquals(0, stub.data.getAsJsonArray("storePurchases").size());
    }

    @Test
    public void boughtCoursesReceiptIsDownloadedIntoTheAppsStorage() throws Exception {
        // Seeds a PAID order and a purchase of course 504 linked to it through orderId order_9,
        // both for user 2, so the screen has a bought course to show.
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "order_9");
        order.addProperty("userId", 2);
        order.addProperty("amount", 800);
        order.addProperty("status", "PAID");
        stub.data.getAsJsonArray("storeOrders").add(order);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("userId", 2);
        purchase.addProperty("courseId", 504);
        purchase.addProperty("orderId", "order_9");
        purchase.addProperty("date", "2026-12-01T10:00:00.000Z");
        stub.data.getAsJsonArray("storePurchases").add(purchase);
        // Ravi taps a push that names his bought course
        SignIn.mobile(app(), stub, "9812345678");
        // Grants storage write permission ahead of the download click.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // HomeButtons.pushTap turns a push naming SCREEN_COURSE_DETAIL and id 504 into an intent,
        // which is checked to target this activity before it is launched.
        Intent course = HomeButtons.pushTap(app(), "SCREEN_COURSE_DETAIL", "504");
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, course).setup().get();
        await(() -> "Accounts Basics".contentEquals(((TextView) activity.findViewById(R.id.tv_course_name)).getText()));
        // The stored ISO timestamp is shown as day, short month name and year.
        assertEquals("01 Dec 2026", ((TextView) activity.findViewById(R.id.tv_date_purchased)).getText().toString());
        activity.findViewById(R.id.ll_download_receipt).performClick();

        // The click starts DownloadPaymentReceiptService instead of downloading in place.
        // Robolectric only records started services, so the test creates the service itself and
        // delivers startCommand with flags 0 and start id 1.
        Intent started = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(DownloadPaymentReceiptService.class, started).create().startCommand(0, 1);
        // The download URL travels inside the param_bundle extra. receiptFile maps that URL to a
        // file, and the test waits until the file holds the stub's receipt body for order_9 with
        // amount 800.
        String url = started.getBundleExtra("param_bundle").getString("param_download_url");
        File receipt = DownloadPaymentReceiptService.receiptFile(app(), url);
        await(() -> "%PDF-1.4 Receipt order_9 amount 800".equals(read(receipt)));
    }

    /**
     * Returns the file's UTF-8 text, or null while the file is missing or unreadable, so the
     * waiting condition stays false until the download has written it.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
