/*
 * Gson maps one page of a coupon's redemptions together with their overall count. Either one is
 * null when its key is missing.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a coupon's settled redemptions and their total.
 */
public class CouponRedemptionBaseModel extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("redeems")
        private ArrayList<CouponRedemptionModel> redeems;
        /**
         * The snake_case key redeems_total is mapped onto the camelCase redeemsTotal; only the
         * SerializedName value has to match the server.
         */
        @SerializedName("redeems_total")
        private Integer redeemsTotal;

        public ArrayList<CouponRedemptionModel> getRedeems() {
            return redeems;
        }

        public Integer getRedeemsTotal() {
            return redeemsTotal;
        }
    }
}
