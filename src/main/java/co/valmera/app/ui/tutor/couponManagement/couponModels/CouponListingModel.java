/*
 * Gson maps a listing card: three plain texts plus three Tag objects that each carry their own
 * text, value and colour. The app therefore shows what the server has already formatted.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon card of the listing: its texts and colours as the server lays them out.
 */
public class CouponListingModel {

    @SerializedName("name")
    private String name;
    @SerializedName("label")
    private String label;
    @SerializedName("usageHistory")
    private String usageHistory;
    @SerializedName("couponType")
    private Tag couponType;
    @SerializedName("couponStatus")
    private Tag couponStatus;
    @SerializedName("couponCode")
    private Tag couponCode;
    /**
     * An Integer flag, not a Boolean: after a null check compare it with 1, e.g.
     * Integer.valueOf(1).equals(isEditable). A missing key leaves it null, which reads as not
     * editable only if the caller treats it that way.
     */
    @SerializedName("isEditable")
    private Integer isEditable;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getUsageHistory() {
        return usageHistory;
    }

    public Tag getCouponType() {
        return couponType;
    }

    public Tag getCouponStatus() {
        return couponStatus;
    }

    public Tag getCouponCode() {
        return couponCode;
    }

    /** 1 when the tutor may edit, activate, deactivate and delete the coupon. */
    public Integer getIsEditable() {
        return isEditable;
    }

    /** A text with its colour, or a label (text) with its value; type names a coupon type. */
    public static class Tag {

        /**
         * Only the keys a Tag's kind uses are filled; Gson leaves the rest null.
         */
        @SerializedName("type")
        private String type;
        @SerializedName("text")
        private String text;
        @SerializedName("value")
        private String value;
        /**
         * A String as sent by the server, so it is parsed before use as a colour.
         */
        @SerializedName("color")
        private String color;

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }
}
