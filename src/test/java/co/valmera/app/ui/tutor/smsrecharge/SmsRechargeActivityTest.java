/*
 * Robolectric tests of the SMS and live-stream recharge screen, run end to end through the
 * checkout. The open helper builds the screen in SMS or live mode and waits for the balance text.
 * The pay helper taps pay, runs the checkout activity with the answer queued on Checkout, and
 * feeds its result back. The tests check four things: a cancel neither orders nor credits
 * anything, and a paid amount is sent in paise with tax added, after which reopening shows the
 * larger balance. A non-premium user is turned away before any load, and a refused confirmation
 * keeps the screen open.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import co.valmera.app.data.DataManager;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.edut.R;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The recharge screen as the live-classes screen and the router open it, paying through
 * CommonOnlinePayActivity and the checkout stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsRechargeActivityTest extends AppTest {

    @Before
    public void logIn() {
        DataManager dataManager = app().getAppComponent().dataManager();
        dataManager.setAccessToken("tok-asha");
        dataManager.setPremiumType("premium");
        // Queues a checkout that does not pay, so any test calling pay without its own answer gets
        // RESULT_CANCELED.
        Checkout.answerNextPaid(null);
    }

    /**
     * Waits until the balance view shows exactly the given text, which proves both that loading
     * ended and that the balance is right. Live mode shows hours and minutes, while SMS mode shows
     * a count.
     */
    private SmsRechargeActivity open(boolean live, String balance) {
        Intent intent = new Intent(app(), SmsRechargeActivity.class).putExtra(SmsRechargeActivity.PARAM_LIVE, live);
        SmsRechargeActivity activity = Robolectric.buildActivity(SmsRechargeActivity.class, intent).setup().get();
        await(() -> balance.contentEquals(((TextView) activity.findViewById(R.id.tv_sms_left)).getText()));
        return activity;
    }

    /** Taps pay, runs the checkout screen it starts and hands its result back; returns that result. */
    private int pay(SmsRechargeActivity activity) {
        activity.findViewById(R.id.btn_pay).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The checkout screen is built from the very intent the recharge screen started, so it
        // gets its extras unchanged. The test then waits for the checkout to finish on its own.
        CommonOnlinePayActivity checkout = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        await(checkout::isFinishing);
        int result = shadowOf(checkout).getResultCode();
        // The result goes back with the original intent and the checkout's result data, the way
        // the system would deliver it to the starter.
        shadowOf(activity).receiveResult(started.intent, result, shadowOf(checkout).getResultIntent());
        return result;
    }

    /**
     * Returns the stub's stored balance record under the key 101 for the given kind, so a test can
     * read it or change it before the screen loads.
     */
    private JsonObject balance(String kind) {
        return stub.data.getAsJsonObject(kind).getAsJsonObject("101");
    }

    @Test
    public void smsPackIsAddedOnlyOncePaid() {
        SmsRechargeActivity activity = open(false, "500");
        // Tapping the minimum pack selects 100 SMS.
        activity.findViewById(R.id.tv_min_sms).performClick();
        assertEquals("100", ((TextView) activity.findViewById(R.id.tv_total_sms)).getText().toString());

        assertEquals(Activity.RESULT_CANCELED, pay(activity));
        assertEquals("Payment failed: (0) Payment not completed", ShadowToast.getTextOfLatestToast());
        // After a cancel, no recharge order is posted and the stored count stays at 500.
        assertNull(stub.last("/v2/org/smsRecharge"));
        assertEquals(500, balance("smsRecharge").get("smsLeft").getAsInt());
        assertFalse(activity.isFinishing());

        Checkout.answerNextPaid("pay_sms_1");
        assertEquals(Activity.RESULT_OK, pay(activity));
        await(activity::isFinishing);
        assertEquals("SMS recharge success", ShadowToast.getTextOfLatestToast());
        // The order carries the checkout's payment id and the amount in paise: 100 × 20 = 2000,
        // plus 18 % (360), gives 2360.
        JsonObject order = stub.last("/v2/org/smsRecharge").json();
        assertEquals("pay_sms_1", order.get("paymentId").getAsString());
        // 100 SMS at 20 paise, and 18 % tax
        assertEquals(2360, order.get("amount").getAsLong());
        // Reopening must show 600, the 500 held plus the 100 bought, which proves the pack was
        // credited.
        open(false, "600");
    }

    @Test
    public void livePackIsAddedOncePaid() {
        SmsRechargeActivity activity = open(true, "5 hrs 0 mins");
        // The minimum live pack is 5 hours.
        activity.findViewById(R.id.tv_min_sms).performClick();

        Checkout.answerNextPaid("pay_live_1");
        assertEquals(Activity.RESULT_OK, pay(activity));
        await(activity::isFinishing);
        // The 5 hours cost 5 × 5000 = 25000 paise, plus 4500 tax, for 29500.
        assertEquals("Live Stream recharge success", ShadowToast.getTextOfLatestToast());
        // 5 hours at 50 rupees, and 18 % tax, in paise
        assertEquals(29500, stub.last("/v2/org/liveVideoRecharge").json().get("amount").getAsLong());
        // Reopening shows 10 hours, the 5 held plus the 5 bought.
        open(true, "10 hrs 0 mins");
    }

    @Test
    public void userWithoutPremiumIsTurnedAway() {
        app().getAppComponent().dataManager().setPremiumType("faculty");
        // The screen is built with no extras. The premium check runs at creation, so the screen
        // finishes with a toast and the details request is never sent.
        SmsRechargeActivity activity = Robolectric.buildActivity(SmsRechargeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("You don't have permission for this", ShadowToast.getTextOfLatestToast());
        assertNull(stub.last("/v2/org/details/smsRecharge"));
    }

    @Test
    public void liveRechargeMustCoverHoursUsedBeyondTheBalance() {
        // Three hours are already used beyond the balance. The toast's minimum of 8 is the 5-hour
        // pack plus those 3, so paying is refused and no checkout starts.
        balance("liveRecharge").addProperty("negativeCredits", 3);
        SmsRechargeActivity activity = open(true, "5 hrs 0 mins");
        activity.findViewById(R.id.tv_min_sms).performClick();
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals("Minimum Recharge Should be of 8", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedConfirmationShowsTheServersMessage() {
        // An earlier order already holds the payment id the checkout will return, and confirming
        // that reused id ends in the server's message.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("paymentId", "pay_used");
        stub.data.getAsJsonArray("rechargeOrders").add(earlier);
        SmsRechargeActivity activity = open(false, "500");
        activity.findViewById(R.id.tv_min_sms).performClick();

        Checkout.answerNextPaid("pay_used");
        assertEquals(Activity.RESULT_OK, pay(activity));
        // The checkout itself reports success, so the failure comes only from the confirmation
        // step. The screen stays open and the balance stays at 500.
        await(() -> "Payment not verified".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(500, balance("smsRecharge").get("smsLeft").getAsInt());
    }
}
