/*
 * Gson maps a coupon's students page or courses page into one Coupon class that carries both
 * lists. Either list, and either count, is null when the reply leaves its key out.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A coupon with a page of its students or of its courses: data.coupon, null when the user has no
 * such coupon.
 */
public class CouponStudentBaseModel extends CouponBaseResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("coupon")
        private Coupon coupon;

        public Coupon getCoupon() {
            return coupon;
        }
    }

    /**
     * A static class beside Data rather than inside it; Gson still reaches it through the declared
     * type of Data.coupon.
     */
    public static class Coupon {

        @SerializedName("name")
        private String name;
        @SerializedName("couponType")
        private String couponType;
        @SerializedName("userCount")
        private Integer userCount;
        /**
         * Students are UsersModel entries in an ArrayList that stays null when the key is absent.
         */
        @SerializedName("users")
        private ArrayList<UsersModel> users;
        @SerializedName("courseCount")
        private Integer courseCount;
        /**
         * Boxed, so a missing value reads as null and unboxing it throws NullPointerException.
         */
        @SerializedName("minimumCartValueAllowed")
        private Float minimumCartValueAllowed;
        /**
         * Each course is a CoursesModel, whose price and discount are primitive floats that
         * default to 0.
         */
        @SerializedName("courses")
        private ArrayList<CoursesModel> courses;

        public String getName() {
            return name;
        }

        public String getCouponType() {
            return couponType;
        }

        public Integer getUserCount() {
            return userCount;
        }

        public ArrayList<UsersModel> getUsers() {
            return users;
        }

        public Integer getCourseCount() {
            return courseCount;
        }

        public Float getMinimumCartValueAllowed() {
            return minimumCartValueAllowed;
        }

        public ArrayList<CoursesModel> getCourses() {
            return courses;
        }
    }
}
