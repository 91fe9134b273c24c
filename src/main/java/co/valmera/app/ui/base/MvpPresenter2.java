/*
 * The contract BasePresenter implements for its screens: attach and detach a view, read the
 * signed-in user's stored details, and check the device and the org's settings. Its default
 * methods reach stored values only through getDataManager, so an implementer supplies the data
 * manager and the abstract reads.
 */
package co.valmera.app.ui.base;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;

/**
 * A presenter of a screen V.
 */
public interface MvpPresenter2<V> {

    void onAttach(V mvpView);

    /** The same as onAttach. */
    void attachView(V mvpView);

    void onDetach();

    String getUserEmail();

    String getUserMobile();

    UserBaseModel getUserBaseModel();

    OrganizationDetails getSavedOrganizationDetails();

    boolean isPremium();

    boolean isOnboarded();

    /** Fetches the org's blocked apps and hands them to the view. */
    void fetchBlockedPackages();
    /**
     * The default builds a UserBaseModel and compares its type with the tutor role's value;
     * BasePresenter overrides both role checks with direct reads.
     */
    default boolean isTutor() {
        return getUserBaseModel().getType() == co.valmera.app.utils.AppConstants.UserRole.TUTOR.getValue();
    }

    default boolean isStudent() {
        return getUserBaseModel().getType() == co.valmera.app.utils.AppConstants.UserRole.STUDENT.getValue();
    }

    /** A user who may not manage others (a student, parent or guest). */
    default boolean isRestrictedUser() {
        // Anyone who is not a tutor counts, including a type that matches no role.
        return !isTutor();
    }

    co.valmera.app.data.DataManager getDataManager();

    /** The token a file upload asks for its signed URL with. */
    default String getUploadToken() {
        // The same access token the presenter's calls use; getUploadCredentials forwards to this.
        return getDataManager().getAccessToken();
    }

    default String getUploadCredentials() {
        return getUploadToken();
    }

    /** The permissions to ask for, from their manifest names (under the names the screens call). */
    default permission.model.Permission[] getPermissionEnums(String... permissions) {
        // All three permission builders end here, so they give the same array for the same names.
        return co.valmera.app.utils.ErrorLogger.getPermissionEnums(permissions);
    }

    default permission.model.Permission[] createPermissions(String... permissions) {
        return getPermissionEnums(permissions);
    }

    default permission.model.Permission[] buildPermissions(String... permissions) {
        return getPermissionEnums(permissions);
    }

    /** Whether the device is online. */
    boolean isNetworkAvailable();

    /** The same as onAttach. */
    void attachPresenter(V mvpView);

    /** The help videos the org offers, each for a screen (its type). */
    default java.util.ArrayList<co.valmera.app.data.model.jwplayer.HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    /** Help videos are offered when the org has any. */
    default boolean isHelpVideoEnabled() {
        // An empty list from the data manager means no help videos are offered.
        return !getHelpVideos().isEmpty();
    }

    default int getStoredValue() {
        return getDataManager().getStoredValue();
    }

    /** Whether the org has the feature (a setting) switched on. */
    default boolean isFeatureOn(String key) {
        return getDataManager().isFeatureOn(key);
    }
}
