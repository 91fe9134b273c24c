/*
 * Gson maps a course of a coupon's courses page, with its creator as a nested UsersModel.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * A course a coupon applies to; discount is an amount off the price.
 */
public class CoursesModel {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("createdBy")
    private UsersModel createdBy;
    /**
     * price and discount are primitive floats, so a missing key reads as 0, not null. A course at
     * 500 with discount 100 comes to 400.
     */
    @SerializedName("price")
    private float price;
    @SerializedName("discount")
    private float discount;
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UsersModel getCreatedBy() {
        return createdBy;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
