/*
 * Gson maps a GraphQL reply here: errors carries messages, while data carries the redeem label
 * with its submit button and the coupons, each with its list of price lines.
 */
package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/** A course's price with the coupon claimed for it (GraphQL), or the query's errors. */
class CourseCouponsModel {
    val errors: ArrayList<Error>? = null
    val data: Data? = null

    class Error {
        val message: String? = null
    }

    class Data {
        val label: Label? = null
        @SerializedName("coupons")
        val couponsList: ArrayList<CouponItem>? = null
    }

    class Label {
        val text: String? = null
        /**
         * The only var here, so redeemId can be set after parsing while every other field keeps
         * what Gson read.
         */
        var redeemId: String? = null
        val submitButton: SubmitButton? = null
    }

    class SubmitButton {
        val text: String? = null
        val value: Long = 0
    }

    class CouponItem {
        val priceDetails: ArrayList<PriceItem>? = null
    }

    /** One line of the price list: its label and amount. */
    class PriceItem {
        val label: String? = null
        val value: String? = null
    }
}
