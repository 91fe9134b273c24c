/*
 * Gson maps one history entry into four Strings and a missing key leaves its field null. updatedAt
 * carries the milliseconds as text, so a reader parses it, e.g. with Long.parseLong, before
 * building a date.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

/**
 * One change of a coupon; updatedAt is in epoch milliseconds, color tints its dot.
 */
public class CouponHistoryModel {

    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("color")
    private String color;
    @SerializedName("updatedAt")
    private String updatedAt;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
