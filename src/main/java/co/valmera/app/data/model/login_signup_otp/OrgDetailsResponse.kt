/*
 * Unwraps data.organizationDetails from the org details answer. Either level may be null when the
 * answer omits it, so callers must check both.
 */
package co.valmera.app.data.model.login_signup_otp

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The logged-in user's org (v2/org/details).
 */
class OrgDetailsResponse : BaseResponseModel() {

    @SerializedName("data")
    var orgDetailsData: OrgDetailsData? = null

    class OrgDetailsData {
        @SerializedName("organizationDetails")
        var organizationDetails: OrganizationDetails? = null
    }
}
