/*
 * Tests the student-selection step in two modes. In creation mode, open() passes a coupon bundle
 * and submitting creates the coupon. In edit mode, a code and an edit flag are passed and
 * submitting updates that coupon's students. Every case waits for the five students to load, picks
 * through the select-all toggle and row checkboxes, presses the button, and then checks the
 * coupons array in stub.data and the CouponDetails intent that follows. A duplicate code is
 * refused with a toast, and nothing changes.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponStudentSelectionTest extends AppTest {

    private CouponStudentSelection activity;
    private RecyclerView students;

    /**
     * Every test's screen loads students from the server, which needs this token in place before
     * setup.
     */
    @Before
    public void logIn() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
    }

    /**
     * Builds creation mode: the coupon so far, a private percentage coupon for all courses but not
     * all students, is passed as a JSON string under PARAM_COUPON_BUNDLE. code is spliced into the
     * JSON unescaped, so it must contain no quote characters.
     */
    private void open(String code) {
        String bundle = "{\"name\":\"Diwali offer\",\"code\":\"" + code + "\",\"discountType\":\"PERCENTAGE\",\"amount\":20,"
                + "\"startDateTime\":\"1767225600000\",\"endDateTime\":\"1769903999000\",\"couponType\":\"PRIVATE\","
                + "\"isApplicableToAllCourses\":true,\"isApplicableToAllStudents\":false,\"isVisible\":true,\"isActive\":true}";
        Intent intent = new Intent(app(), CouponStudentSelection.class).putExtra("PARAM_COUPON_BUNDLE", bundle);
        activity = Robolectric.buildActivity(CouponStudentSelection.class, intent).setup().get();
        students = activity.findViewById(R.id.recyclerView);
        // Five students is the full, unfiltered list; filters and search below narrow it from
        // there.
        await(() -> students.getAdapter().getItemCount() == 5);
    }

    @Test
    public void createsTheCouponForTheFilteredSearchedStudentsChosen() {
        open("DIWALI20");
        // the user-type filter: new app downloads only
        await(() -> {
            GenericFiltersSheet sheet = activity.getGenericFilterSheet();
            if (sheet.isAdded()) {
                RecyclerView rows = sheet.requireView().findViewById(R.id.rv_generic_filters);
                if (rows.getAdapter().getItemCount() == 3) return true;
                sheet.dismiss();
            }
            activity.findViewById(R.id.tvFilter).performClick();
            return false;
        });
        GenericFiltersSheet sheet = activity.getGenericFilterSheet();
        RecyclerView filters = sheet.requireView().findViewById(R.id.rv_generic_filters);
        // The filter list must be laid out before getChildAt(2) can reach the third group.
        layOut(filters);
        // The third group's nested list holds the app-download choices, and its second entry is
        // clicked.
        RecyclerView appDownloads = filters.getChildAt(2).findViewById(R.id.rv_filters);
        appDownloads.getChildAt(1).performClick();
        sheet.requireView().findViewById(R.id.btn_apply_filters).performClick();
        // Applying the filter narrows the five students to 3; typing "r" in the search then leaves
        // 2.
        await(() -> students.getAdapter().getItemCount() == 3);
        ((EditText) activity.findViewById(R.id.et_search)).setText("r");
        await(() -> students.getAdapter().getItemCount() == 2);

        // all but the first (Rohan Das)
        activity.findViewById(R.id.selectdeselectStudent).performClick();
        layOut(students);
        students.getChildAt(0).findViewById(R.id.chkSelected).performClick();
        activity.findViewById(R.id.button).performClick();

        // The coupon exists in the data only after the button submits it, so its absence before
        // this point is expected.
        await(() -> coupon("DIWALI20") != null);
        JsonArray chosen = new JsonArray();
        chosen.add("205");
        // userIds is stored as an array of id strings, so the comparison is against a JsonArray
        // holding "205".
        assertEquals(chosen, coupon("DIWALI20").getAsJsonArray("userIds"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("DIWALI20", details.getStringExtra("PARAM_COUPON_CODE"));
    }

    @Test
    public void editingTheStudentListUpdatesTheCouponsStudents() {
        // Edit mode: no bundle, just the edit flag and the code of an existing coupon.
        Intent intent = new Intent(app(), CouponStudentSelection.class)
                .putExtra("PARAM_COUPON_COURSE_EDIT", true)
                .putExtra("PARAM_COUPON_CODE", "WELCOME10");
        activity = Robolectric.buildActivity(CouponStudentSelection.class, intent).setup().get();
        students = activity.findViewById(R.id.recyclerView);
        await(() -> students.getAdapter().getItemCount() == 5);

        activity.findViewById(R.id.selectdeselectStudent).performClick();
        activity.findViewById(R.id.button).performClick();

        // WELCOME10 starts with 2 students (see the last test); selecting all five replaces them,
        // so the count becomes 5.
        await(() -> coupon("WELCOME10").getAsJsonArray("userIds").size() == 5);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("WELCOME10", shadowOf(activity).getNextStartedActivity().getStringExtra("PARAM_COUPON_CODE"));
    }

    @Test
    public void aTakenCodeIsRefusedAndTheCouponIsLeftAsItWas() {
        // WELCOME10 already exists, so creating a coupon with it must fail.
        open("WELCOME10");
        activity.findViewById(R.id.selectdeselectStudent).performClick();
        activity.findViewById(R.id.button).performClick();

        // The error arrives as a toast naming the code. The coupon keeps its 2 students, and no
        // next screen is started.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Coupon code WELCOME10 is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals(2, coupon("WELCOME10").getAsJsonArray("userIds").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the live coupon object with this code from stub.data, or null when absent.
     */
    private JsonObject coupon(String code) {
        for (JsonElement e : stub.data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Gives a RecyclerView an exact 1080 by 1920 size and lays it out so its rows exist; used for
     * both the filter list and the student list.
     */
    private static void layOut(RecyclerView view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
