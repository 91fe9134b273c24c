/*
 * Gson maps this coupon summary, and CouponDetails.showCouponDetails renders it. Every field is
 * boxed or a String, so a key the server omits stays null rather than 0 or false, and the screen
 * supplies its own fallbacks.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon's overview: its discount, who created it, whether it is active, and how many students
 * and redemptions it has, its limits, minimum cart value and number of courses.
 */
public class CouponDetailsData extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("name")
        private String name;
        @SerializedName("code")
        private String code;
        /**
         * Shown rounded with Math.round: with type PERCENTAGE, 12.6 becomes 13% OFF, and any other
         * type shows it after the rupee_symbol string, as 13 OFF.
         */
        @SerializedName("amount")
        private Float amount;
        @SerializedName("type")
        private String type;
        @SerializedName("createdBy")
        private String createdBy;
        /**
         * The screen checks isActive == true, so null leaves the switch off, the same as false.
         */
        @SerializedName("isActive")
        private Boolean isActive;
        /**
         * A null count here, in redeemCount or in courseCount, shows as 0 in its row title, e.g.
         * Students (0).
         */
        @SerializedName("userCount")
        private Integer userCount;
        @SerializedName("redeemCount")
        private Integer redeemCount;
        /**
         * A null limit fills an empty field, and the screen sends an empty field back as null, so
         * "no limit" keeps the same meaning both ways.
         */
        @SerializedName("totalLimit")
        private Integer totalLimit;
        @SerializedName("userLimit")
        private Integer userLimit;
        /**
         * Shown as a rounded whole number: Math.round on 499.5f gives 500, and saving without
         * editing then sends 500.
         */
        @SerializedName("minimumCartValueAllowed")
        private Float minimumCartValueAllowed;
        @SerializedName("courseCount")
        private Integer courseCount;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public Float getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public Boolean getIsActive() {
            return isActive;
        }

        public Integer getUserCount() {
            return userCount;
        }

        public Integer getRedeemCount() {
            return redeemCount;
        }

        public Integer getTotalLimit() {
            return totalLimit;
        }

        public Integer getUserLimit() {
            return userLimit;
        }

        public Float getMinimumCartValueAllowed() {
            return minimumCartValueAllowed;
        }

        public Integer getCourseCount() {
            return courseCount;
        }
    }
}
