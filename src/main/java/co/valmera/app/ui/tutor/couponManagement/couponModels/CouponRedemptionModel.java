/*
 * Gson maps one redemption entry of CouponRedemptionBaseModel, linking the paying UsersModel to
 * the CourseAttributesModel courses it covered.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One redemption: who paid what for which courses, and when (epoch milliseconds).
 */
public class CouponRedemptionModel {

    @SerializedName("id")
    private String id;
    /**
     * The three amounts are separate nullable Floats read as sent; nothing here derives one from
     * another, so a missing key leaves just that amount null.
     */
    @SerializedName("initialAmount")
    private Float initialAmount;
    @SerializedName("discountAmount")
    private Float discountAmount;
    @SerializedName("discountedAmount")
    private Float discountedAmount;
    /**
     * A String holding epoch milliseconds, so it is parsed to a long before it is formatted.
     */
    @SerializedName("redeemedAt")
    private String redeemedAt;
    @SerializedName("user")
    private UsersModel user;
    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("courses")
    private ArrayList<CourseAttributesModel> courses;

    public String getId() {
        return id;
    }

    public Float getInitialAmount() {
        return initialAmount;
    }

    public Float getDiscountAmount() {
        return discountAmount;
    }

    public Float getDiscountedAmount() {
        return discountedAmount;
    }

    public String getRedeemedAt() {
        return redeemedAt;
    }

    public UsersModel getUser() {
        return user;
    }

    public ArrayList<CourseAttributesModel> getCourses() {
        return courses;
    }
}
