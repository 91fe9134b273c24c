package co.valmera.app.ui.common.appSharability

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails

/** A screen or tab that opens the share dialog; the org it names is the one shared. */
interface AppSharabilityActivity {
    fun getOrganizationDetails(): OrganizationDetails?

    /** The org features the share needs, each granted or not. */
    fun checkPermissions(vararg permissions: String): Array<permission.status.Permission>
}
