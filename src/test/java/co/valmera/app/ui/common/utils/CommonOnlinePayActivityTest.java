/*
 * Robolectric tests for the online payment screen. Without the PARAM_ID_LABEL extra it finishes
 * during setup with an error toast. With it, a checkout answered as paid makes the screen finish
 * with RESULT_OK and return the payment id.
 */
package co.valmera.app.ui.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.valmera.app.testing.AppTest;

import com.razorpay.Checkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonOnlinePayActivityTest extends AppTest {

    @Test
    public void withoutTheIdLabelNoCheckoutOpens() {
        Intent intent = new Intent(app(), CommonOnlinePayActivity.class).putExtra("PARAM_AMOUNT", 2360L).putExtra("PARAM_ID", "100");
        CommonOnlinePayActivity activity = Robolectric.buildActivity(CommonOnlinePayActivity.class, intent).setup().get();
        // The screen has already finished by the end of setup, before any checkout opens.
        assertTrue(activity.isFinishing());
        assertEquals("Error loading!! Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCoursePaymentIsReportedWithoutTheOrgSaved() {
        // Queues a paid answer with id "pay_7" for the next checkout the screen opens.
        Checkout.answerNextPaid("pay_7");
        Intent intent = new Intent(app(), CommonOnlinePayActivity.class).putExtra("PARAM_AMOUNT", 49900L).putExtra("PARAM_ID", "5")
                .putExtra("PARAM_ID_LABEL", "courseId").putExtra("PARAM_COURSE_ID", "5");
        CommonOnlinePayActivity activity = Robolectric.buildActivity(CommonOnlinePayActivity.class, intent).setup().get();
        // No organisation is set on the session in this test, yet the payment is still reported;
        // the result arrives asynchronously, hence the wait.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The payment id comes back in the result intent under PARAM_RAZORPAY_ID.
        assertEquals("pay_7", shadowOf(activity).getResultIntent().getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID));
    }
}
