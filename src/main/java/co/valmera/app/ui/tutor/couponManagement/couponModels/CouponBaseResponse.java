/*
 * The coupon reply models extend this class, each adding its own data field while sharing this
 * errors list. Gson leaves the list null, not empty, when the reply has no errors key.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A GraphQL answer of the coupon calls: errors is set when the server refused the request.
 */
public class CouponBaseResponse {

    @SerializedName("errors")
    private ArrayList<Error> errors;

    public ArrayList<Error> getErrors() {
        return errors;
    }

    /**
     * Only message is mapped; any other key of an error is dropped by Gson.
     */
    public static class Error {

        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
