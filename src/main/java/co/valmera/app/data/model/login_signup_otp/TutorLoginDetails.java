/*
 * Extends the shared login details with the tutor's id and the fields of their premium plan.
 */
package co.valmera.app.data.model.login_signup_otp;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorLoginDetails extends UserLoginDetails {

    @SerializedName("tutorId")
    @Expose
    private int tutorId;

    /**
     * Kept as the raw string sent; no date parsing happens here.
     */
    @SerializedName("premiumExpiry")
    @Expose
    private String premiumExpiry;

    @SerializedName("premiumStatus")
    @Expose
    private int premiumStatus;

    @SerializedName("premiumType")
    @Expose
    private String premiumType;

    /**
     * Held as an untyped JsonElement, so any JSON shape is accepted as is, and callers must read
     * its structure themselves.
     */
    @SerializedName("upgradeToPro")
    @Expose
    private JsonElement upgradeToProModel;

    public int getTutorId() {
        return tutorId;
    }

    public String getPremiumExpiry() {
        return premiumExpiry;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public JsonElement getUpgradeToProModel() {
        return upgradeToProModel;
    }
}
