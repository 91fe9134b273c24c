/*
 * Gson maps the coupon amount check onto three nested levels, data, validator and the couponAmount
 * Boolean. Any of them may be null when the server leaves a key out.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a coupon amount is allowed: data.validator.couponAmount.
 */
public class CouponAmountValidationModel extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("validator")
        private Validator validator;

        public Validator getValidator() {
            return validator;
        }
    }

    public static class Validator {

        @SerializedName("couponAmount")
        private Boolean couponAmount;

        /**
         * A Boolean, not a boolean: unboxing a null here throws NullPointerException, so compare
         * it with Boolean.TRUE.
         */
        public Boolean getCouponAmount() {
            return couponAmount;
        }
    }
}
