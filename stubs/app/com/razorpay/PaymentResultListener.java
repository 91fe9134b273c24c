package com.razorpay;

/**
 * Stand-in for Razorpay Checkout's result callback (the payment SDK is not served here): the
 * activity that opens a Checkout hears how the payment ended.
 */
public interface PaymentResultListener {

    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
