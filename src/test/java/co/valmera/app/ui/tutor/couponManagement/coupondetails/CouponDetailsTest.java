/*
 * Covers the details screen of coupon WELCOME10 in editable mode. It checks the name, discount,
 * and counts, and that the courses, students, and usage rows each open their screen. It then saves
 * new limits, turns the coupon off, and deletes it. Every change is confirmed against the live
 * coupon in stub.data. open() builds the screen before each test and waits for the courses count,
 * which shows the details have loaded.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses;
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails;
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailsTest extends AppTest {

    /**
     * Rebuilt before each test; the helpers below read from it.
     */
    private CouponDetails activity;

    @Before
    public void open() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        // PARAM_IS_EDITABLE is set so the limit fields, active switch, and delete button used by
        // the second test act on the coupon.
        Intent intent = new Intent(app(), CouponDetails.class).putExtra("PARAM_COUPON_CODE", "WELCOME10").putExtra("PARAM_IS_EDITABLE", true);
        activity = Robolectric.buildActivity(CouponDetails.class, intent).setup().get();
        await(() -> "Courses (1)".equals(text(R.id.tv_coupon_courses)));
    }

    /**
     * Text of a TextView in the details screen; the cast fails if id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Live coupon object from stub.data by code, or null once deleted.
     */
    private JsonObject coupon(String code) {
        for (JsonElement e : stub.data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Clicks a row and takes the intent it started, or null if nothing was started; taking it also
     * clears it, so each row's intent is read once.
     */
    private Intent opened(int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheCouponAndOpensItsCoursesStudentsAndRedemptions() {
        assertEquals("Welcome offer", text(R.id.tv_coupon_name));
        assertEquals("10% OFF", text(R.id.tv_coupon_discount));
        // Counts come from the coupon's data: 2 students, 1 redemption, and 1 course (awaited in
        // open).
        assertEquals("Students (2)", text(R.id.tv_coupon_students));
        assertEquals("Usage (1)", text(R.id.tv_coupon_usage));

        Intent courses = opened(R.id.tv_coupon_courses);
        assertEquals(CouponSelectedCourses.class.getName(), courses.getComponent().getClassName());
        // The courses screen is built from the exact intent the row started, so it loads the same
        // coupon's courses.
        CouponSelectedCourses selected = Robolectric.buildActivity(CouponSelectedCourses.class, courses).setup().get();
        RecyclerView list = selected.findViewById(R.id.rvCourses);
        await(() -> list.getAdapter().getItemCount() == 1);
        // One eligible course gives "ELIGIBLE COURSES: (1)".
        assertEquals("ELIGIBLE COURSES: (1)", ((TextView) selected.findViewById(R.id.title_eligible)).getText().toString());

        assertEquals(CouponStudentDetails.class.getName(), opened(R.id.tv_coupon_students).getComponent().getClassName());
        Intent usage = opened(R.id.tv_coupon_usage);
        assertEquals(CouponUsageDetails.class.getName(), usage.getComponent().getClassName());
        // The usage screen receives the coupon code under PARAM_COUPON_CODE, the same key the
        // details screen itself was opened with.
        assertEquals("WELCOME10", usage.getStringExtra("PARAM_COUPON_CODE"));
    }

    @Test
    public void itsLimitsAndStatusChangeAndItIsDeleted() {
        ((EditText) activity.findViewById(R.id.et_total_limit)).setText("250");
        activity.findViewById(R.id.b_save_total_limit).performClick();
        await(() -> coupon("WELCOME10").get("totalLimit").getAsInt() == 250);
        ((EditText) activity.findViewById(R.id.et_min_cart_value)).setText("499");
        activity.findViewById(R.id.b_save_min_cart).performClick();
        // The minimum cart value is stored as a number, and 499 compares exactly as a float.
        await(() -> coupon("WELCOME10").get("minimumCartValueAllowed").getAsFloat() == 499f);
        // Clicking the switch turns the active coupon inactive in the data.
        activity.findViewById(R.id.sw_coupon_active).performClick();
        await(() -> !coupon("WELCOME10").get("isActive").getAsBoolean());

        // Delete asks for confirmation first; only the positive button removes the coupon. The
        // screen then finishes because its coupon is gone.
        activity.findViewById(R.id.b_delete_coupon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> coupon("WELCOME10") == null);
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
