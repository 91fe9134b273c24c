/*
 * Models the login answer and parses it in two passes. parseUser reads only the nested user to
 * learn its role, then parseUserDetailsV2 deserializes the whole data object again into the
 * subclass for that role. The getters expose the fields every role shares; the role's own fields
 * live in the subclasses. dataOf lets every parser accept either the full answer or its data
 * object alone.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;

import co.valmera.app.data.model.signups.CountryResponse;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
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

    /**
     * Read as a long; 0 when the answer omits it.
     */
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

    // The login answer (v2/users/verify, v2/users/register): {"data": {"user": {..., "exists", "signedUp"},
    // "countries": [...], "token", ... the role's details}}.

    private static JsonObject dataOf(JsonObject json) {
        // A null answer comes back as null, so every parser below returns null instead of
        // throwing.
        if (json == null) return null;
        JsonElement data = json.get("data");
        // Falls back to the object itself when data is missing or is not an object, so {"user":
        // {...}} and {"data": {"user": {...}}} are read the same way.
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : json;
    }

    /** The verified user, or null when the answer has none. */
    public static UserBaseModel parseUser(JsonObject json) {
        JsonObject data = dataOf(json);
        // Only a JSON object under user is accepted; a missing key, a JSON null or an array gives
        // null rather than a Gson error.
        if (data == null || !data.has("user") || !data.get("user").isJsonObject()) return null;
        return new Gson().fromJson(data.get("user"), UserBaseModel.class);
    }

    /** The countries a new user may register from, or null. */
    public static ArrayList<CountryResponse> parseCountryList(JsonObject json) {
        JsonObject data = dataOf(json);
        if (data == null || !data.has("countries") || !data.get("countries").isJsonArray()) return null;
        // The anonymous TypeToken subclass keeps the element type CountryResponse, which
        // ArrayList.class alone would lose to erasure.
        return new Gson().fromJson(data.get("countries"), new TypeToken<ArrayList<CountryResponse>>() {}.getType());
    }

    /** The signed-in user's details, in the form of their role; null when the answer has no user. */
    public static UserLoginDetails parseUserDetailsV2(JsonObject json) {
        UserBaseModel user = parseUser(json);
        if (user == null) return null;
        // A role matching none of the three below keeps this base class, so only the shared fields
        // are filled.
        Class<? extends UserLoginDetails> type = UserLoginDetails.class;
        // Example: a user whose type equals the TUTOR value yields TutorLoginDetails, filled from
        // the same data object that holds user.
        if (user.getType() == AppConstants.UserRole.TUTOR.getValue()) type = TutorLoginDetails.class;
        else if (user.getType() == AppConstants.UserRole.STUDENT.getValue()) type = StudentLoginDetails.class;
        else if (user.getType() == AppConstants.UserRole.PARENT.getValue()) type = ParentLoginDetails.class;
        // Parses the data object, not the user, so a subclass's own keys such as tutorId are read
        // beside user, token and refreshToken.
        return new Gson().fromJson(dataOf(json), type);
    }
}
