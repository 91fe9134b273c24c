/*
 * Gson maps a redemption's course. It is lighter than CoursesModel, and its price is a nullable
 * Float that stays null rather than 0 when the key is missing.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * A course of a redemption.
 */
public class CourseAttributesModel {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private Float price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Float getPrice() {
        return price;
    }
}
