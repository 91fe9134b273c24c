/*
 * Opens the redemption list of coupon WELCOME10 and waits for its single settled redemption,
 * checking the count heading and the student's name on the row. It then taps the row and reads the
 * price breakdown from the dialog that opens.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponUsageDetailsTest extends AppTest {

    @Test
    public void listsTheSettledRedemptionsAndOneOpensItsPriceBreakdown() {
        app().getAppComponent().dataManager().setAccessToken("tok-asha");
        Intent intent = new Intent(app(), CouponUsageDetails.class).putExtra("PARAM_COUPON_CODE", "WELCOME10");
        CouponUsageDetails activity = Robolectric.buildActivity(CouponUsageDetails.class, intent).setup().get();
        RecyclerView redeems = activity.findViewById(R.id.recyclerView);

        await(() -> redeems.getAdapter().getItemCount() == 1);
        // The title count follows the loaded list: 1 redemption gives "COUPON USAGE (1)".
        assertEquals("COUPON USAGE (1)", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The height is AT_MOST, so the list wraps its content; it is then laid out at the
        // measured height, which creates row 0.
        redeems.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        redeems.layout(0, 0, 1080, redeems.getMeasuredHeight());
        View row = redeems.getChildAt(0);
        assertEquals("Ishaan Mehta", ((TextView) row.findViewById(R.id.studentName)).getText().toString());

        row.findViewById(R.id.itemParentLayout).performClick();
        // Tapping the row's parent layout shows a dialog, taken as the latest one.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The values follow the coupon's 10% discount: a 1500 price less 150 leaves 1350 paid.
        // Amounts print with one decimal and a rupee sign, and the discount line has a leading " -
        // ".
        assertEquals("₹ 1500.0", ((TextView) sheet.findViewById(R.id.tvCoursePrice)).getText().toString());
        assertEquals(" - ₹ 150.0", ((TextView) sheet.findViewById(R.id.tvCouponDiscount)).getText().toString());
        assertEquals("₹ 1350.0", ((TextView) sheet.findViewById(R.id.tvAmountPaid)).getText().toString());
    }
}
