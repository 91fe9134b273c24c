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

    /** The permissions to ask for, from their manifest names. */
    permission.model.Permission[] getPermissionEnums2(String... permissions);

    /** The token an upload is sent with (the user's access token). */
    String getUploadToken();
}
