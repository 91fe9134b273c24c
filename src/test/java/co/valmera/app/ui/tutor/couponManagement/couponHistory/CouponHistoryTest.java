/*
 * Opens the change history of coupon WELCOME10 with the tutor's token and waits for its two
 * records. It then checks the amount heading and the rows in order: the newest change first, with
 * its old and new values, and the creation record last. The last row ends the timeline by hiding
 * its lower connector.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.testing.AppTest;
import co.valmera.edut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponHistoryTest extends AppTest {

    @Test
    public void listsTheCouponsChangesNewestFirst() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), CouponHistory.class).putExtra(CouponHistory.PARAM_COUPON_CODE, "WELCOME10");
        CouponHistory activity = Robolectric.buildActivity(CouponHistory.class, intent).setup().get();
        RecyclerView history = activity.findViewById(R.id.recycler_history);

        await(() -> history.getAdapter().getItemCount() == 2);
        // A percentage coupon of amount 10 is shown as "10% OFF".
        assertEquals("10% OFF", ((TextView) activity.findViewById(R.id.amountText)).getText().toString());
        // The list is measured and laid out at a fixed size so getChildAt has rows to return.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 1920);
        assertEquals("Total limit changed", ((TextView) history.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The change text joins the old and new limit with " to ", so a limit moved from 50 to 100
        // reads "50 to 100".
        assertEquals("50 to 100", ((TextView) history.getChildAt(0).findViewById(R.id.textDisplay)).getText().toString());
        assertEquals("Coupon created", ((TextView) history.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The oldest record is last, and its lower line is INVISIBLE rather than GONE, so it still
        // takes its space but draws nothing below.
        assertEquals(View.INVISIBLE, history.getChildAt(1).findViewById(R.id.lower_line).getVisibility());
    }
}
