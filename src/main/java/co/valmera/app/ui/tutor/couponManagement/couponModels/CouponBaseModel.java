/*
 * Gson maps data.coupon onto a CouponListModel, which StudentSelectionMvpView's create and update
 * callbacks receive; callers check getErrors and then both levels, since data or coupon may be
 * null.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a coupon lookup, creation or update: data.coupon, null when there is none.
 */
public class CouponBaseModel extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("coupon")
        private CouponListModel coupon;

        public CouponListModel getCoupon() {
            return coupon;
        }
    }
}
