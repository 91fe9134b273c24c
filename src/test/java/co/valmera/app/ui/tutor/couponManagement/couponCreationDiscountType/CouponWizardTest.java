/*
 * Drives coupon creation end to end through four screens: discount, code and type, courses, then
 * students. Each screen after the first is built from the exact intent its predecessor started, so
 * extras pass along as they would on a device. Views are filled in and clicked, and the result is
 * checked twice: in the coupons array of stub.data, and in the count heading of a freshly opened
 * listing. The access token is set before the first screen is built, and the steps must run in
 * order, because each next() consumes the intent the previous click started.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;
import co.valmera.edut.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A new coupon through the wizard's four steps, each opened with the intent the step before it
 * starts: discount, code and type, courses, students.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponWizardTest extends AppTest {

    /**
     * Waits until from has started an activity, checks that the intent targets screen, and builds
     * that screen from the same intent. peekNextStartedActivity is used in the wait because it
     * does not consume the intent; getNextStartedActivity then takes it, so a second call for the
     * same step would find nothing.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Rows of a RecyclerView only exist after measure and layout, so the list is given an exact
     * 1080 by 1920 size before getChildAt is used.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Linear scan of the coupons array in stub.data by code. It returns the live JsonObject, so
     * later reads see updates, and it returns null when no coupon has that code.
     */
    private JsonObject coupon(String code) {
        for (JsonElement e : stub.data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aNewPrivateCouponForACourseGoesThroughTheStepsAndIsListed() {
        // Every server-backed screen below uses this token, so it has to be in place before the
        // first activity is set up.
        app().getAppComponent().dataManager().setAccessToken("tok-asha");

        // discount: a percentage over what the platform allows is refused
        CouponCreateDiscountType discount = Robolectric.buildActivity(CouponCreateDiscountType.class).setup().get();
        // Choosing the percentage type first makes the amount typed next be checked as a
        // percentage, which is why 95 is refused.
        discount.findViewById(R.id.percentageDisc).performClick();
        ((EditText) discount.findViewById(R.id.discountAmount)).setText("95");
        ((CheckBox) discount.findViewById(R.id.checkbox1)).setChecked(true);
        // The first press with 95 must produce the refusal toast; the wait keys on that exact
        // text. Only then is the amount lowered to 25, which is stored and asserted at the end.
        discount.findViewById(R.id.button).performClick();
        await(() -> "Invalid percentage discount amount!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) discount.findViewById(R.id.discountAmount)).setText("25");
        discount.findViewById(R.id.button).performClick();

        // code: a taken code is refused, a free one goes on
        CreateCoupon code = next(discount, CreateCoupon.class);
        ((EditText) code.findViewById(R.id.couponName)).setText("New year offer");
        ((EditText) code.findViewById(R.id.couponCode)).setText("WELCOME10");
        TextView codeError = code.findViewById(R.id.couponCodeError);
        // WELCOME10 already exists in the data, so the availability check shows the error text
        // with the error view made visible; both must hold.
        await(() -> codeError.getVisibility() == View.VISIBLE && "Coupon Code not available".equals(codeError.getText().toString()));
        ((EditText) code.findViewById(R.id.couponCode)).setText("NEWYEAR25");
        // The green tick is the only sign the free code was accepted; pressing the button before
        // it appears would run without a confirmed code.
        await(() -> code.findViewById(R.id.greenTick).getVisibility() == View.VISIBLE);
        // Private plus assign-to-specific is the combination under which the wizard goes on to the
        // course and student steps that follow.
        code.findViewById(R.id.privateCoupon).performClick();
        code.findViewById(R.id.assignSpecific).performClick();
        code.findViewById(R.id.button).performClick();

        // courses: the first one is chosen
        CouponCourseDetails courses = next(code, CouponCourseDetails.class);
        RecyclerView courseList = courses.findViewById(R.id.rvCourses);
        // Two courses are expected; the row for the first one is the course whose id 31 is
        // asserted later.
        await(() -> courseList.getAdapter().getItemCount() == 2);
        layOut(courseList);
        courseList.getChildAt(0).findViewById(R.id.checkbox).performClick();
        courses.findViewById(R.id.button).performClick();

        // students: all of them
        CouponStudentSelection students = next(courses, CouponStudentSelection.class);
        RecyclerView studentList = students.findViewById(R.id.recyclerView);
        // All five students must be loaded before the select-all toggle, or it would select only
        // the rows present at that moment.
        await(() -> studentList.getAdapter().getItemCount() == 5);
        students.findViewById(R.id.selectdeselectStudent).performClick();
        students.findViewById(R.id.button).performClick();
        // Reaching CouponDetails marks the end of the wizard, so the created coupon is only looked
        // up after this.
        next(students, CouponDetails.class);

        JsonObject created = coupon("NEWYEAR25");
        assertEquals("PERCENTAGE", created.get("discountType").getAsString());
        assertEquals(25, created.get("amount").getAsInt());
        // courseIds is stored as a JSON array of strings, so the comparison is against its
        // serialized form.
        assertEquals("[\"31\"]", created.get("courseIds").toString());
        assertEquals(5, created.getAsJsonArray("userIds").size());

        CouponListing listing = Robolectric.buildActivity(CouponListing.class).setup().get();
        // The listing counts the two existing coupons plus the new one, giving 3.
        await(() -> "YOUR COUPON CODES (3)".equals(((TextView) listing.findViewById(R.id.tv_description)).getText().toString()));
    }
}
