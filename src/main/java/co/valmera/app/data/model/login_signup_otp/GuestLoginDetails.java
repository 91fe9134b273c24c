/*
 * Extends the shared login details with the guest's id, read from guestId and 0 when absent.
 */
package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GuestLoginDetails extends UserLoginDetails {

    @SerializedName("guestId")
    @Expose
    private int guestId;

    public int getGuestId() {
        return guestId;
    }
}
