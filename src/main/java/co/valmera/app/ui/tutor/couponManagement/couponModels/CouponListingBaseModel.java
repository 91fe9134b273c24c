/*
 * Gson maps one page of listing cards and the overall count. The data key maps to the couponData
 * field, so readers use getCouponData, not getData as in the sibling models.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of the tutor's coupons, as cards, and how many there are.
 */
public class CouponListingBaseModel extends CouponBaseResponse {

    @SerializedName("data")
    private Data couponData;

    public Data getCouponData() {
        return couponData;
    }

    public static class Data {

        @SerializedName("list")
        private ArrayList<CouponListingModel> list;
        /**
         * Counts every coupon, while list holds only this page's cards. Both are null when their
         * keys are missing.
         */
        @SerializedName("totalCount")
        private Integer totalCount;

        public ArrayList<CouponListingModel> getList() {
            return list;
        }

        public Integer getTotalCount() {
            return totalCount;
        }
    }
}
