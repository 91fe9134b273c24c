/*
 * An implementer must supply the org to share. The default checkPermissions ignores its arguments
 * and returns an empty array, so nothing is granted unless it is overridden.
 */
package co.valmera.app.ui.common.appSharability;

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;

/** A screen or tab that opens the share dialog; the org it names is the one shared. */
public interface AppSharabilityActivity {

    OrganizationDetails getOrganizationDetails();

    /** The org features the share needs, each granted or not; a share of the app itself needs none. */
    default permission.status.Permission[] checkPermissions(String... permissions) {
        return new permission.status.Permission[0];
    }
}
