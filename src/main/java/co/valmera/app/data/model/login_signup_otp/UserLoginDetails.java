package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the server gives a user at login: the user, their settings, their org and their tokens.
 * The tutor, student, parent and guest forms add their own parts.
 */
public class UserLoginDetails {

    @SerializedName("user")
    @Expose
    private UserBaseModel user;

    @SerializedName("userSettings")
    @Expose
    private UserSettings userSettings;

    @SerializedName("organizationDetails")
    @Expose
    private OrganizationDetails organizationDetails;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("refreshToken")
    @Expose
    private String refreshToken;

    @SerializedName("tokenExpiryTime")
    @Expose
    private long tokenExpiryTime;

    public UserBaseModel getUser() {
        return user;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    /** The user's notification channels (YesNo values). */
    public static class UserSettings {
        @SerializedName("sms")
        @Expose
        private int sms;

        @SerializedName("emails")
        @Expose
        private int emails;

        @SerializedName("notifications")
        @Expose
        private int notifications;

        public int getSms() {
            return sms;
        }

        public int getEmails() {
            return emails;
        }

        public int getNotifications() {
            return notifications;
        }
    }
}
