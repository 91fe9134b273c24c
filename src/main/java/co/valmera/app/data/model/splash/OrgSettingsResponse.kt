/*
 * Gson fills OrgSettings from the response's "data" object by the serialized names, and leaves
 * data null when that object is absent. The flags are ints that read 0 when a key is missing;
 * safetyNetRetryEnabled is the exception, a nullable Boolean that stays null. The renamed
 * functions and the pass-through properties give Java callers other names for the same four
 * fields, and they add nothing that Gson parses.
 */
package co.valmera.app.data.model.splash

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The org's login settings (v2/org/settings/login).
 */
class OrgSettingsResponse : BaseResponseModel() {

    @SerializedName("data")
    var data: OrgSettings? = null

    class OrgSettings {
        @SerializedName("deviceCountry")
        var deviceCountry: String? = null

        @SerializedName("loginType")
        var loginType: Int = 0

        @SerializedName("toShowAlternateOption")
        var toShowAlternateOption: Int = 0

        @SerializedName("isRetryViaCallEnabled")
        var isRetryViaCallEnabled: Int = 0

        @SerializedName("isMobileVerificationRequired")
        var isMobileVerificationRequired: Int = 0

        @SerializedName("isParentLoginAvailable")
        var isParentLoginAvailable: Int = 0

        @SerializedName("isManualOTP")
        var isManualOTP: Int = 0

        @SerializedName("guestLoginEnabled")
        var guestLoginEnabled: Int = 0

        @SerializedName("isEmailRequired")
        var isEmailRequired: Int = 0

        // the call forms LoginV2ViewModel uses
        @JvmName("emailRequired") fun isEmailRequired(): Int = isEmailRequired
        @JvmName("parentLoginAvailable") fun isParentLoginAvailable(): Int = isParentLoginAvailable
        @JvmName("retryViaCallEnabled") fun isRetryViaCallEnabled(): Int = isRetryViaCallEnabled
        @JvmName("mobileVerificationRequired") fun isMobileVerificationRequired(): Int = isMobileVerificationRequired
        // the property forms the login sheet sets its fallback settings by
        @set:JvmName("changeParentLoginAvailable")
        var parentLoginAvailable: Int
            get() = isParentLoginAvailable
            set(value) { isParentLoginAvailable = value }
        @set:JvmName("changeRetryViaCallEnabled")
        var retryViaCallEnabled: Int
            get() = isRetryViaCallEnabled
            set(value) { isRetryViaCallEnabled = value }
        @set:JvmName("changeMobileVerificationRequired")
        var mobileVerificationRequired: Int
            get() = isMobileVerificationRequired
            set(value) { isMobileVerificationRequired = value }
        /** A failed device check may be made again. */
        @SerializedName("safetyNetRetryEnabled")
        var safetyNetRetryEnabled: Boolean? = null
    }
}
