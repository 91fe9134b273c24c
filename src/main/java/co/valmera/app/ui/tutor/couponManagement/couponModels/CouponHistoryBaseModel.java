/*
 * Gson maps the history reply as data with the list of changes and the label. The list stays null,
 * not empty, when its key is missing, so callers check it before iterating.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A coupon's history: its changes, newest first, and a label (the coupon's discount).
 */
public class CouponHistoryBaseModel extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Each element is a CouponHistoryModel. The order is the one the server sends; nothing
         * here sorts the list.
         */
        @SerializedName("list")
        private ArrayList<CouponHistoryModel> list;
        @SerializedName("label")
        private String label;

        public ArrayList<CouponHistoryModel> getList() {
            return list;
        }

        public String getLabel() {
            return label;
        }
    }
}
