/*
 * The Kotlin counterpart for bottom-sheet shares has no defaults: an implementer supplies both the
 * org, which may be null, and the permissions.
 */
package co.valmera.app.ui.common.appSharability

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails

/** A screen that opens the share sheet; the org it names is the one shared. */
interface AppShareListener {
    fun getOrganizationDetails(): OrganizationDetails?

    /** The share targets' permissions the screen holds. */
    fun checkPermissions(vararg permissions: String): Array<permission.model.Permission>
}
