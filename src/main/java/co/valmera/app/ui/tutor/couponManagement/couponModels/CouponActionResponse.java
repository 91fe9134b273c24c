/*
 * Gson fills this reply of a coupon mutation through getData, with the refusal details inherited
 * as getErrors from CouponBaseResponse.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a coupon delete or update (status, limits, minimum cart value): a delete's
 * success, or the id of the updated coupon.
 */
public class CouponActionResponse extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Either key, success or deleteCoupon, lands in this one field, so a delete's answer and
         * the others share one getter; it stays null when neither key is sent.
         */
        @SerializedName(value = "success", alternate = {"deleteCoupon"})
        private Boolean success;
        @SerializedName("id")
        private String id;

        public Boolean getSuccess() {
            return success;
        }

        public String getId() {
            return id;
        }
    }
}
