/*
 * Opens ContentActivity directly for course 503 with an amount of 500, as a student. It taps buy,
 * picks the second state in the picker and confirms, then runs the checkout screen. With the
 * checkout's default unpaid answer, it checks that the checkout carried the state, the amount and
 * the stub order's id. It also checks that the order stayed CREATED and that no purchase was
 * posted or stored.
 */
package co.valmera.app.ui.common.videostore.batchdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.common.videostore.StoreTest;
import co.valmera.edut.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A course's content as the course page opens it (a folder), bought from there by a student. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest extends StoreTest {

    @Test
    public void purchaseFromTheContentGoesToTheCheckoutWhichAnswersUnpaid() {
        asStudent();
        // The amount is put as a long, and the checkout intent is read back the same way with
        // getLongExtra.
        Intent intent = new Intent(app(), ContentActivity.class).putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_AMOUNT", 500L).putExtra("PARAM_TITLE", "Organic Chemistry Notes").putExtra("PARAM_COURSE_ID", 503);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // Buying starts only after the button shows and both the graph-api and course 503 requests
        // have reached the stub.
        await(() -> activity.findViewById(R.id.btn_buy_course) != null
                && activity.findViewById(R.id.btn_buy_course).getVisibility() == View.VISIBLE
                && stub.last("/cams/graph-api") != null && stub.last("/v2/course/503") != null);
        activity.findViewById(R.id.btn_buy_course).performClick();

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView states = picker.findViewById(R.id.rv_country);
        // The picker's list has no rows until it is laid out. Child 1 is the second state, which
        // the checkout then carries as Maharashtra.
        layout(states);
        states.getChildAt(1).performClick();
        picker.findViewById(R.id.btn_bottom).performClick();

        // peek leaves the started intent queued, so checkout() can still take it with getNext.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pay = checkout(activity);
        assertEquals("Maharashtra", pay.getStringExtra("PARAM_STATE"));
        assertEquals(500L, pay.getLongExtra("PARAM_AMOUNT", 0));
        JsonObject order = stub.data.getAsJsonArray("storeOrders").get(0).getAsJsonObject();
        // The checkout's PARAM_ID must equal the stub order's orderId, which ties the payment
        // screen to the order created on buy.
        assertEquals(order.get("orderId").getAsString(), pay.getStringExtra("PARAM_ID"));

        // When the checkout answers unpaid, the order stays CREATED and no purchase request is
        // made or recorded.
        assertEquals("CREATED", order.get("status").getAsString());
        assertNull(stub.last("/v2/course/purchase"));
        assertEquals(0, stub.data.getAsJsonArray("storePurchases").size());
    }
}
