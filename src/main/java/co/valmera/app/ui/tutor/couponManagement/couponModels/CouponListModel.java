/*
 * Gson maps this coupon record, which CouponBaseModel nests as data.coupon. Every field is boxed
 * or a String, so a key the reply omits reads as null, never as 0 or false.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon as the coupon mutations and lookups return it: its discount, validity, type, limits
 * and minimum cart value.
 */
public class CouponListModel {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    /**
     * Both validity bounds stay the Strings the server sent; nothing here parses them, so readers
     * convert them themselves.
     */
    @SerializedName("startDateTime")
    private String startDateTime;
    @SerializedName("endDateTime")
    private String endDateTime;
    /**
     * amount and maxAmount are nullable Floats read exactly as sent, and a missing value is null,
     * not 0; unboxing one without a check throws NullPointerException.
     */
    @SerializedName("amount")
    private Float amount;
    @SerializedName("maxAmount")
    private Float maxAmount;
    /**
     * couponType and discountType are free Strings, not enums, so a new server value maps without
     * error and the reader decides how to handle it.
     */
    @SerializedName("couponType")
    private String couponType;
    @SerializedName("discountType")
    private String discountType;
    @SerializedName("isActive")
    private Boolean isActive;
    @SerializedName("isVisible")
    private Boolean isVisible;
    @SerializedName("totalLimit")
    private Integer totalLimit;
    @SerializedName("userLimit")
    private Integer userLimit;
    /**
     * The JSON key is minimumCartValueAllowed while the field and getter say minimumCartValue; the
     * SerializedName value is what Gson matches, so changing it leaves the field null.
     */
    @SerializedName("minimumCartValueAllowed")
    private Float minimumCartValue;
    /**
     * A null here comes from a missing key; compare it with Boolean.TRUE, since unboxing null
     * throws.
     */
    @SerializedName("isApplicableToAllCourses")
    private Boolean isApplicableToAllCourses;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public Float getAmount() {
        return amount;
    }

    public Float getMaxAmount() {
        return maxAmount;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getDiscountType() {
        return discountType;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public Integer getTotalLimit() {
        return totalLimit;
    }

    public Integer getUserLimit() {
        return userLimit;
    }

    public Float getMinimumCartValue() {
        return minimumCartValue;
    }

    public Boolean getIsApplicableToAllCourses() {
        return isApplicableToAllCourses;
    }
}
