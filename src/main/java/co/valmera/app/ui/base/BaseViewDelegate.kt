/*
 * Contract that base screens implement to read stored user and organization state, run shared
 * network actions and handle errors. It groups role checks, stored settings and feature flags,
 * token refresh and retry, logout, and lookups of help videos, deeplinks and permissions. The
 * interface holds no state of its own, so implementations decide where each value comes from.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import java.util.ArrayList
import permission.model.Permission

interface BaseViewDelegate {

    fun getUserEmail(): String?
    fun getUserMobile(): String?
    fun getStoredId(): Int
    fun getStoredValue():Int
    fun isOnboarded(): Boolean
    fun getStoredMode(): Int
    fun isPremium(): Boolean
    fun hasSavedData(): Boolean
    fun isFaculty(): Boolean
    fun isTutor(): Boolean
    fun isStudent(): Boolean
    fun isParent(): Boolean
    fun isGuest(): Boolean
    fun selectDefaultChild():Boolean
    fun getCaretakerTutorId(): Int
    fun getUserBaseModel(): UserBaseModel
    fun getSavedOrganizationDetails(): OrganizationDetails?
    fun getStoredCount(): Int
    fun getHelpVideos(): ArrayList<HelpVideoData>?
    fun fetchOrgDetails()
    fun getStoredStatus(): Int
    fun fetchBlockedPackages()
    fun getDeeplink(): DeeplinkModel?
    fun subscribeToSocketEvents()
    fun saveSetting(key: String, value: String?)
    /**
     * eventBundle and screenName default to null, so callers may pass only the exception.
     */
    fun handleError(exception: RetrofitException?, eventBundle: Bundle? = null, screenName: String? = null)
    fun setFlagEnabled(enabled: Boolean)
    fun logoutUser(showAlert: Boolean)
    fun refreshAuthToken(retryBundle: Bundle?, retryKey: String?)
    fun onPendingRetry(eventBundle: Bundle?, name: String?)
    fun onNewFcmToken(token: String?)
    fun isSettingEnabled(key: String): Boolean
    fun isFeatureOn(key: String):Boolean
    fun createLead(leadSource: Int?)
    fun fetchFeeSettings(orgId: Int)
    fun getOrganizationDetails(): OrganizationDetails?
    fun getTaxValue(): Float
    /**
     * Declared as vararg, so callers may pass zero or more permission strings in a single call.
     */
    fun getPermissionEnums(vararg permissions: String): Array<Permission>

}
