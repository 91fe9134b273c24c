/*
 * Follows a student from a course page with a claimed coupon to the bundle screen it starts for
 * result, then adds a recommended course, picks a state and reaches checkout. The expected amounts
 * follow from the coupon: 1000 to pay at first, then 1500 after a second course is ticked. At the
 * end the stub's stored order holds two courses, the coupon and 1500, with status CREATED, and no
 * purchase call was made.
 */
package co.valmera.app.ui.common.recommendcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.edut.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Buying a course that has courses recommended with it: the bundle screen the course page opens. */
@RunWith(RobolectricTestRunner.class)
public class RecommendBundleCourseActivityTest extends StoreTest {

    /**
     * The list is laid out first so it has child rows to read; index is a child position, not an
     * adapter position.
     */
    private static String text(RecyclerView list, int index, int id) {
        layout(list);
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void bundleWithTheClaimedCouponAndAStateGoesToTheCheckoutWhichAnswersUnpaid() {
        asStudent();
        Intent course = new Intent(app(), OnlineBatchDetailActivity.class)
                .putExtra("PARAM_COURSE_NAME", "Chemistry Masterclass").putExtra("PARAM_COURSE_ID", 502);
        OnlineBatchDetailActivity page = Robolectric.buildActivity(OnlineBatchDetailActivity.class, course).setup().get();
        // The button is null-checked first because it can be missing until the page's content has
        // loaded.
        await(() -> page.findViewById(R.id.btn_buy_course) != null && page.findViewById(R.id.btn_buy_course).getVisibility() == View.VISIBLE);
        // the overview applies the coupon the student claimed for the course
        await(() -> page.findViewById(R.id.tv_coupon_applied).getVisibility() == View.VISIBLE);
        assertEquals("Coupon SAVE200 applied", ((TextView) page.findViewById(R.id.tv_coupon_applied)).getText().toString());
        page.findViewById(R.id.btn_buy_course).performClick();
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // For this course the buy click opens the bundle screen for result rather than going
        // straight to checkout.
        assertEquals(RecommendBundleCourseActivity.class.getName(), started.intent.getComponent().getClassName());

        RecommendBundleCourseActivity activity = Robolectric.buildActivity(RecommendBundleCourseActivity.class, started.intent).setup().get();
        RecyclerView courses = activity.findViewById(R.id.rv_courseList);
        RecyclerView prices = activity.findViewById(R.id.rv_priceList);
        Button buy = activity.findViewById(R.id.btn_bottom);
        // the recommended courses, and the price with the coupon the student claimed taken off
        await(() -> courses.getAdapter().getItemCount() == 3 && "Pay 1000".contentEquals(buy.getText()));
        assertEquals("Organic Chemistry Notes", text(courses, 1, R.id.cb_course));
        // Row 1 of the price list is the coupon line, which takes 200 off.
        assertEquals("Coupon SAVE200", text(prices, 1, R.id.tv_price_label));
        assertEquals("-200", text(prices, 1, R.id.tv_price_value));

        // Ticking row 1 adds its course to the bundle; the amount goes from 1000 to 1500, so that
        // course adds 500.
        courses.getChildAt(1).performClick();
        await(() -> "Pay 1500".contentEquals(buy.getText()));
        buy.performClick();

        // no state picked yet: the buyer picks one and the order is made again
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // Tapping the state field opens another dialog, so the latest dialog is fetched again
        // after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView states = picker.findViewById(R.id.rv_country);
        layout(states);
        // The first row of the state list is picked; the checkout extra below shows that it is
        // Karnataka.
        states.getChildAt(0).performClick();
        picker.findViewById(R.id.btn_bottom).performClick();

        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // checkout, a StoreTest helper, gives the intent the bundle screen started for payment.
        Intent pay = checkout(activity);
        assertEquals("Karnataka", pay.getStringExtra("PARAM_STATE"));
        assertEquals(1500L, pay.getLongExtra("PARAM_AMOUNT", 0));
        await(activity::isFinishing);

        JsonObject order = stub.data.getAsJsonArray("storeOrders").get(0).getAsJsonObject();
        assertEquals(order.get("orderId").getAsString(), pay.getStringExtra("PARAM_ID"));
        JsonArray bundle = order.getAsJsonArray("courseList");
        // The order holds two courses now that one recommendation has been ticked.
        assertEquals(2, bundle.size());
        // the coupon went with the order
        assertEquals("SAVE200", order.get("couponCode").getAsString());
        assertEquals(1500, order.get("amount").getAsLong());
        assertEquals("CREATED", order.get("status").getAsString());
        // No purchase request reached the server and none was stored, so the order stays CREATED
        // and unpaid.
        assertNull(stub.last("/v2/course/purchase"));
        assertEquals(0, stub.data.getAsJsonArray("storePurchases").size());
    }
}
