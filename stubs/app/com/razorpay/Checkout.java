package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Razorpay Checkout, a billing service that can't be had here. It takes no payment:
 * every checkout answers unpaid, telling the opening activity (a PaymentResultListener) that the
 * payment failed, with an error code and message. Only a test's own call to {@link #answerNextPaid}
 * makes the next checkout succeed, once, with the payment id it gives.
 */
public class Checkout {

    /** The code of an unpaid answer: no payment was made. */
    public static final int NOT_PAID = 0;
    /** The code of options without an amount. */
    public static final int BAD_OPTIONS = 3;

    private static String nextPaymentId;

    /** For a test: the next checkout that opens succeeds with this payment id. */
    public static synchronized void answerNextPaid(String paymentId) {
        nextPaymentId = paymentId;
    }

    private static synchronized String takePaid() {
        String id = nextPaymentId;
        nextPaymentId = null;
        return id;
    }

    public void setImage(int drawableRes) {
    }

    public void setFullScreenDisable(boolean disable) {
    }

    /** Answers the activity, as the checkout screen would once it closes, on the main thread. */
    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        long amount = options.optLong("amount", 0L);
        String paymentId = amount > 0 ? takePaid() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (amount <= 0) listener.onPaymentError(BAD_OPTIONS, "No amount to pay");
            else if (paymentId == null) listener.onPaymentError(NOT_PAID, "Payment not completed");
            else listener.onPaymentSuccess(paymentId);
        });
    }
}
