package com.razorpay;

/**
 * Stand-in for the checkout library's resource class: its app_name is the app's own, as a library's
 * R points at the app's merged resources.
 */
public final class R {

    public static final class string {
        public static final int app_name = co.valmera.edut.R.string.app_name;
    }
}
