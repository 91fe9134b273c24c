/*
 * Shared ViewModel behind the screens' common work: it turns API failures into user-facing
 * messages, refreshes an expired token and replays the failed call, saves login and organization
 * data through DataManager, and handles push topics and third-party SDK sessions on login and
 * logout. Asynchronous results reach the UI as Action objects published to one LiveData, and that
 * LiveData is always set on the main thread. Rx calls subscribe on the io scheduler, observe on
 * the ui scheduler and are held in the injected CompositeDisposable, which onCleared disposes. A
 * failed fee-settings or org-details call passes a retry key to handleError, and after a
 * successful token refresh retryPendingRequest uses that key to run the request again.
 */
package co.valmera.app.ui.base

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AnalyticsTracker
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.LogUtils
import co.valmera.app.utils.Schedulers.SchedulerProvider
import co.valmera.edut.R
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.survicate.surveys.Survicate
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import co.valmera.app.utils.Schedulers
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The DataManager holds every persisted value used here, such as tokens, user type, the selected
 * child, tax and the FCM flags. Each is-user-type check, premium check and push-topic choice reads
 * it at the moment of the call, so results change as soon as a save or clear method runs.
 */
class BaseViewModel @Inject constructor(private val dataManager: DataManager,
                                        val schedulerProvider: SchedulerProvider,
                                        val application: Application,
                                        private val firebaseMessaging: FirebaseMessaging,
                                        val compositeDisposable: CompositeDisposable,
                                        private val cleverTapSingleton: AnalyticsTracker
) : ViewModel(), BaseViewDelegate {
    override fun onPendingRetry(retryBundle: Bundle?, retryKey: String?) {}

    /**
     * Retry keys passed to handleError by fetchFeeSettings and fetchOrgDetails.
     * retryPendingRequest compares incoming keys against these two values, so a key that is
     * changed in one place must also be changed in the other.
     */
    private val feeSettingsKey = "API_FEE_SETTINGS"
    private val orgDetailsKey = "API_ORG_DETAILS"

    companion object {
        /**
         * Every event for the UI is a subclass of this sealed class, so an observer can switch
         * exhaustively on the type and read the payload that subclass carries. The integer passed
         * to the constructor is private and is not read anywhere here.
         */
        sealed class Action(private val code: Int) {
            class ErrorMessage(val msg: String?) : Action(-1)
            class ToastMessage(val msg: String?) : Action(1)
            class SessionLogout : Action(2)
            class ClearSession : Action(3)
            class ClearCache : Action(4)
            class ProgressState(val isLoading: Boolean) : Action(5)
            class FeeSettingsLoaded(val feeSettingsModel: FeeSettingsModel) : Action(7)
            class TaxError : Action(8)
            class LeadCreated(val leadResponse: CreateLeadResponse?) : Action(9)
            class OrgDetailsLoaded : Action(10)
            class BlockedPackagesLoaded(val blockedPackages: ArrayList<String>) : Action(11)
            class InfoMessage(val msg: String?) : Action(12)
            class SocketEventReceived(val globalSocketEvent: GlobalSocketEvent) : Action(13)
            class PendingRetry protected constructor() : Action(0) {
                var retryBundle: Bundle? = null
                    private set
                var retryKey: String? = null
                    private set
            }
        }
    }

    /**
     * A single stream carries all actions. Because LiveData keeps only its latest value, an
     * observer that attaches later sees only the most recent action.
     */
    private val actions = MutableLiveData<Action>()

    val actionsLiveData: LiveData<Action>
        get() = actions

    /**
     * The value is read from a string resource and parsed again on every access.
     * buildRefreshTokenBody sends this value with the refresh token.
     */
    val orgId: Int
        get() = Integer.parseInt(application.getString(R.string.valmera_org_id))

    val orgCode: String
        get() = application.getString(R.string.valmera_org_code)

    /**
     * Returns an empty string instead of throwing when the resource lookup fails, so error actions
     * built from it may carry an empty message.
     */
    protected fun getString(resourceId: Int): String {
        return try {
            application.getString(resourceId)
        } catch (e: Exception) {
            ""
        }

    }

    /**
     * LiveData.setValue may only be called on the main thread. Calls from other threads launch a
     * coroutine on Dispatchers.Main, so each action is set on its own rather than being merged the
     * way postValue can merge values. Off-main actions arrive after the current call returns.
     */
    fun publishAction(action: Action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            actions.value = action
        } else {
            viewModelScope.launch(Dispatchers.Main) {
                actions.value = action
            }
        }
    }

    fun showInfo(msg: String?) {
        publishAction(Action.InfoMessage(msg))
    }

    fun setProgress(state: Boolean) {
        publishAction(Action.ProgressState(state))
    }

    /**
     * Disposing here cancels every pending request and socket subscription. Any later add to an
     * RxJava CompositeDisposable that is already disposed gets disposed at once.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    override fun getPermissionEnums(vararg permissions: String) = ErrorLogger.getPermissionEnums(*permissions)

    /**
     * Picks the message by error kind. A null error gives the default message. An HTTP 401 flagged
     * as an expired token does not publish an error; it starts refreshAuthToken with the retry
     * data. Other HTTP errors use the server's message, or a generic one when that message is
     * null. Network errors get the connection message, and every other kind gets the generic one.
     */
    override fun handleError(error: RetrofitException?, retryBundle: Bundle?, retryKey: String?) {

        if (error == null) {
            publishAction(Action.ErrorMessage(getString(R.string.api_default_error)))
            return
        }

        when (error.kind) {
            RetrofitException.ErrorKind.HTTP -> {
                // Handle API errors
                val errorMsg = error.errorMessage

                if (error.errorCode == 401 && error.isTokenExpired) {
                    // Do Force Token Refresh
                    refreshAuthToken(retryBundle, retryKey)
                } else if (errorMsg != null) {
                    publishAction(Action.ErrorMessage(errorMsg))
                } else {
                    publishAction(Action.ErrorMessage(getString(R.string.some_error)))
                }
            }

            RetrofitException.ErrorKind.NETWORK -> {
                // Handle Network Errors
                publishAction(Action.ErrorMessage(getString(R.string.connection_error)))
            }

            else -> {
                // Handle Unknown Errors
                publishAction(Action.ErrorMessage(getString(R.string.some_error)))
            }
        }
    }

    /**
     * Runs after a token refresh succeeds. For the fee-settings key it reads the tutor id that
     * fetchFeeSettings put in the bundle, so that bundle must be present. For the org-details key
     * it ignores the bundle. Any other key, including null, reruns nothing.
     */
    fun retryPendingRequest(retryBundle: Bundle?, retryKey: String?) {
        // Check retryKey to call suitable function
        if (retryKey == feeSettingsKey) {
            val tutorId = retryBundle!!.getInt("CARETAKER_TUTOR_ID")
            fetchFeeSettings(tutorId)
        } else if (retryKey == orgDetailsKey) {
            fetchOrgDetails()
        }
    }

    /**
     * Delegate logout: this path always opens the login screen.
     */
    override fun logoutUser(showMessage: Boolean) {
        performLogout(showMessage, true)
    }

    /**
     * The order of these steps matters. CleverTap and topic clearing run before the user
     * preferences are cleared, because clearClevertapSession reads the user type and
     * unsubscribeTopics reads the org code. The previous FCM token is read before
     * clearUserPreferences and written back after clearUserSession, so it survives the wipe.
     * ClearSession and ClearCache are published right after the matching data clears.
     * SessionLogout is sent only when openLogin is true.
     */
    fun performLogout(showMessage: Boolean, openLogin: Boolean) {

        if (showMessage) {
            publishAction(Action.ToastMessage("You have been logged out.\nLogin again please"))
        }

        Freshchat.resetUser(application)
        Intercom.client().logout()

        clearClevertapSession()

        unsubscribeTopics(orgCode)

        dataManager.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_OUT)
        val previousFcmToken = dataManager.getPreviousFcmToken()
        dataManager.clearUserPreferences()
        dataManager.clearUserSession()
        dataManager.setPreviousFcmToken(previousFcmToken)
        publishAction(Action.ClearSession())
        dataManager.clearCachedData()
        publishAction(Action.ClearCache())

        Survicate.reset()

        if (openLogin) {
            publishAction(Action.SessionLogout())
        }

        // deleteInstanceId blocks on network I/O, so it runs on a separate thread instead of the
        // calling thread.
        FcmTokenResetThread().start()
    }

    /**
     * Undoes the base, org and role subscriptions for both the plain and the org-prefixed names.
     * The four topics with the wl_ prefix are skipped when orgCode is "clp", matching the branch
     * in registerPushTopics.
     */
    private fun unsubscribeTopics(orgCode: String) {
        firebaseMessaging.unsubscribeFromTopic(orgCode)
        firebaseMessaging.unsubscribeFromTopic("valmera_all")
        if (orgCode != "clp") {
            firebaseMessaging.unsubscribeFromTopic("wl_all")
            firebaseMessaging.unsubscribeFromTopic("wl_tutors")
            firebaseMessaging.unsubscribeFromTopic("wl_students")
            firebaseMessaging.unsubscribeFromTopic("wl_parents")
        }
        firebaseMessaging.unsubscribeFromTopic("tutors")
        firebaseMessaging.unsubscribeFromTopic("students")
        firebaseMessaging.unsubscribeFromTopic("parents")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_tutors")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_students")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_parents")
    }

    /**
     * Overwrites the analytics profile with placeholder values and sends "-1" as the FCM
     * registration id, so later events are not tied to the old user. The role-specific id keys
     * depend on the user type, which is why this runs before the session is cleared. Any exception
     * is logged and swallowed, so logout continues.
     */
    private fun clearClevertapSession() {
        //CLEVERTAP SESSION
        try {
            val profileData = HashMap<String, Any>()
            profileData["Name"] = "Unidentified User"
            profileData["Email"] = "null@null.com"
            profileData["Identity"] = "-1"
            profileData["Phone"] = "-1"
            profileData["Photo"] = "-1"
            profileData["Org Code"] = "-1"
            profileData["Org Id"] = "-1"
            profileData["User Id"] = "-1"
            profileData["User Type"] = "-1"
            if (isTutor()) {
                profileData["Tutor Id"] = "-1"
                profileData["isTutorPremium"] = "-1"
            } else if (isStudent()) {
                profileData["Student Id"] = "-1"
            } else if (isParent()) {
                profileData["Parent Id"] = "-1"
            }

            cleverTapSingleton.getCleverTapInstance(application)?.run {
                pushProfile(profileData)
            }
            cleverTapSingleton.getCleverTapInstance(application)?.run {
                pushFcmRegistrationId("-1", true)
            }
        } catch (e: Exception) {
            LogUtils.e("ERROR : Clevertap Session Clear")
            ErrorLogger.logException(e)
        }

    }

    /**
     * A null value is ignored. The mobile number is stored with a leading "+"; for example,
     * "919812345678" becomes "+919812345678". The organization-related flags are written only when
     * userSettings is non-null, even though they come from organizationDetails.
     */
    fun saveUserLoginDetails(userDetails: UserLoginDetails?) {

        if (userDetails == null) return

        dataManager.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)

        dataManager.setUserId(userDetails.user.id)
        dataManager.setUserName(userDetails.user.name)
        dataManager.setUserEmail(userDetails.user.email)
        dataManager.setUserMobile("+" + userDetails.user.mobile)
        dataManager.setUserImageUrl(userDetails.user.imageUrl)
        dataManager.setUserDob(userDetails.user.dob)
        dataManager.setUserBio(userDetails.user.bio)
        dataManager.setUserType(userDetails.user.type)

        val settings = userDetails.userSettings
        if (settings != null) {
            dataManager.setSmsSetting(settings.sms)
            dataManager.setEmailSetting(settings.emails)
            dataManager.setNotificationSetting(settings.notifications)
            dataManager.setContentStoreFeature(userDetails.organizationDetails.isContentStoreFeature)
            dataManager.setStoreEnabled(userDetails.organizationDetails.isStoreEnabled)
            dataManager.setGroupStudyEnabled(userDetails.organizationDetails.isGroupStudyEnabled)
            dataManager.setOrganizationDetailsJson(Gson().toJson(userDetails.organizationDetails))
            dataManager.setYoutubeKey(userDetails.organizationDetails.youtubeKey)
            dataManager.setWatermarkActive(userDetails.organizationDetails.isWatermarkActive)
        }
    }

    /**
     * Stores the feature flags and the full details as JSON. getSavedOrganizationDetails and
     * getDeeplink later read that JSON back. This also saves help videos and the web-socket flag,
     * which saveUserLoginDetails does not save.
     */
    fun saveOrganizationDetails(orgDetails: OrganizationDetails?) {
        if (orgDetails != null) {
            dataManager.setContentStoreFeature(orgDetails.isContentStoreFeature)
            dataManager.setStoreEnabled(orgDetails.isStoreEnabled)
            dataManager.setGroupStudyEnabled(orgDetails.isGroupStudyEnabled)
            dataManager.setOrganizationDetailsJson(Gson().toJson(orgDetails))
            dataManager.setHelpVideos(orgDetails.helpVideos)
            dataManager.setYoutubeKey(orgDetails.youtubeKey)
            dataManager.setWatermarkActive(orgDetails.isWatermarkActive)
            dataManager.setWebSocketEnabled(orgDetails.isWebSocketEnabled)
        }
    }

    /**
     * Only the access token and its expiry are replaced by refreshAuthToken later. The refresh
     * token saved here stays in use until the next login.
     */
    fun saveTokens(userDetails: UserLoginDetails?) {
        if (userDetails == null) return

        dataManager.setAccessToken(userDetails.token)
        dataManager.setRefreshToken(userDetails.refreshToken)
        dataManager.setTokenExpiryTime(userDetails.tokenExpiryTime)
    }

    fun saveStudentLoginDetails(studentDetails: StudentLoginDetails?) {
        if (studentDetails == null) return

        dataManager.setStudentId(studentDetails.studentId)
        // Parents are stored as one JSON string, not as individual fields.
        dataManager.setParentsJson(Gson().toJson(studentDetails.parents))
    }

    /**
     * Help videos and the YouTube key are updated only when the tutor payload includes
     * organization details. Otherwise the earlier values stay.
     */
    fun saveTutorLoginDetails(tutorDetails: TutorLoginDetails?) {
        if (tutorDetails != null) {
            dataManager.setTutorId(tutorDetails.tutorId)
            dataManager.setPremiumExpiry(tutorDetails.premiumExpiry)
            dataManager.setPremiumStatus(tutorDetails.premiumStatus)
            dataManager.setPremiumType(tutorDetails.premiumType)
            dataManager.setUpgradeToProJson(Gson().toJson(tutorDetails.upgradeToProModel))
            if (tutorDetails.organizationDetails != null) {
                dataManager.setHelpVideos(tutorDetails.organizationDetails.helpVideos)
                dataManager.setYoutubeKey(tutorDetails.organizationDetails.youtubeKey)
            }
        }
    }

    /**
     * The children JSON is saved before hasStudent runs, so the membership check reads the new
     * list. Example with children whose studentIds are 7 and 9: a saved selection of 9 is kept,
     * while a saved selection of 4 or -1 becomes 7. An empty list resets the selection to -1.
     */
    fun saveParentLoginDetails(data: ParentLoginDetails?) {
        if (data == null) return
        dataManager.setParentId(data.parentId)
        dataManager.setChildrenJson(Gson().toJson(data.children))
        val childList = data.children
        if (childList.isNotEmpty()) {
            // if saved selected child is not present in the list
            if (dataManager.getSelectedChildId() == -1 || !hasStudent(dataManager.getSelectedChildId()))
                dataManager.setSelectedChildId(data.children[0].studentId)
            else dataManager.setSelectedChildId(dataManager.getSelectedChildId())
        }else{
            dataManager.setSelectedChildId(-1)
        }
    }

    fun saveGuestLoginDetails(data: GuestLoginDetails?) {
        if (data == null) return
        dataManager.setGuestId(data.guestId)
        if (data.organizationDetails != null) {
            dataManager.setHelpVideos(data.organizationDetails.helpVideos)
            dataManager.setYoutubeKey(data.organizationDetails.youtubeKey)
        }
    }

    /**
     * Parses the stored children JSON on every call and returns true when any child's studentId
     * equals the argument.
     */
    private fun hasStudent(caretakerId: Int): Boolean {
        val type = object : TypeToken<java.util.ArrayList<StudentBaseModel>>() {}.type
        val childList = Gson().fromJson<java.util.ArrayList<StudentBaseModel>>(dataManager.getChildrenJson(), type)
        childList.forEach {
            if (it.studentId == caretakerId)
                return true
        }
        return false
    }

    /**
     * Shows progress, then exchanges the stored refresh token for a new access token. On success
     * it stores the new token and its expiry and reruns the request identified by retryKey before
     * hiding progress. On failure it hides progress and logs the user out with a message. A rerun
     * that fails with another expired 401 comes back through handleError.
     */
    override fun refreshAuthToken(retryBundle: Bundle?, retryKey: String?) {

        publishAction(Action.ProgressState(true))

        // Build the request body
        val requestBody = buildRefreshTokenBody()

        compositeDisposable.add(dataManager.refreshAccessToken(requestBody)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->

                // Save the new token
                dataManager.setAccessToken(response.authToken.token)
                dataManager.setTokenExpiryTime(response.authToken.tokenExpiryTime)

                // Call the originally failed API here from retryKey
                retryPendingRequest(retryBundle, retryKey)

                publishAction(Action.ProgressState(false))
            }, {
                publishAction(Action.ProgressState(false))

                // Logout User
                logoutUser(true)
            }))
    }

    /**
     * Produces a body shaped like {"refreshToken": <stored token>, "orgId": <orgId>}.
     */
    protected fun buildRefreshTokenBody(): JsonObject {
        val refreshToken = dataManager.refreshToken
        val body = JsonObject()
        body.addProperty("refreshToken", refreshToken)
        body.addProperty("orgId", orgId)
        return body
    }

    /**
     * On the first call ever, the stored token and sent flag are reset and the check is marked
     * done. After that, the token is fetched and registered only while the sent flag is false and
     * the user is logged in. Because registerPushTopics sets the flag only after the server
     * accepts the token, a failed upload is tried again on the next call.
     */
    override fun onNewFcmToken(orgCode: String?) {
        if (orgCode == null) return
        if (!dataManager.isFcmTokenChecked()) {
            dataManager.setFcmToken(null)
            dataManager.setFcmTokenSent(false)
            dataManager.setFcmTokenChecked(true)
        }

        //Sending token to server if user is already logged in.
        if (!dataManager.isFcmTokenSent() && dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type) {
            dataManager.setFcmToken(null)
            dataManager.setFcmTokenSent(false)
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    val currentToken = task.result
                    currentToken?.let {
                        val fcmToken = it.token
                        registerPushTopics(orgCode, fcmToken)
                    }
                }
            })
        }
    }

    /**
     * A null or empty token does nothing. Example for orgCode "abc" and a premium tutor:
     * subscribes to abc, valmera_all, wl_all, tutors, abc_tutors, pro_tutors, abc_pro_tutors,
     * wl_tutors and wl_pro_tutors, after leaving the two unregistered-user topics. With orgCode
     * "clp", every topic with the wl_ prefix is skipped. The same token then goes to Freshchat,
     * CleverTap, Intercom and the server.
     */
    private fun registerPushTopics(orgCode: String, token: String?) {
        if (!TextUtils.isEmpty(token)) {

            // unsubscribe from the org's unregistered user topic
            firebaseMessaging.unsubscribeFromTopic("${orgCode}_unregistered_user")
            //unsubscribe to unregistered_user topic
            firebaseMessaging.unsubscribeFromTopic("unregistered_user")

            //subscribe to global topics
            firebaseMessaging.subscribeToTopic(orgCode)
            firebaseMessaging.subscribeToTopic("valmera_all")
            if (orgCode != "clp") {
                firebaseMessaging.subscribeToTopic("wl_all")
            }

            if (dataManager.getUserType() == AppConstants.UserRole.TUTOR.getValue()) {
                //subscribe to tutors topic
                firebaseMessaging.subscribeToTopic("tutors")
                firebaseMessaging.subscribeToTopic("${orgCode}_tutors")

                if (isPremium()) {
                    firebaseMessaging.subscribeToTopic("pro_tutors")
                    firebaseMessaging.subscribeToTopic("${orgCode}_pro_tutors")
                } else {
                    firebaseMessaging.subscribeToTopic("non_pro_tutors")
                    firebaseMessaging.subscribeToTopic("${orgCode}_non_pro_tutors")
                }

                if (orgCode != "clp") {
                    firebaseMessaging.subscribeToTopic("wl_tutors")
                    if (isPremium())
                        firebaseMessaging.subscribeToTopic("wl_pro_tutors")
                    else firebaseMessaging.subscribeToTopic("wl_non_pro_tutors")
                }

            } else if (dataManager.getUserType() == AppConstants.UserRole.STUDENT.getValue()) {
                //subscribe to students topic
                firebaseMessaging.subscribeToTopic("students")
                firebaseMessaging.subscribeToTopic("${orgCode}_students")
                if (orgCode != "clp") {
                    firebaseMessaging.subscribeToTopic("wl_students")
                }

            } else if (dataManager.getUserType() == AppConstants.UserRole.PARENT.getValue()) {
                //subscribe to parents topic
                firebaseMessaging.subscribeToTopic("parents")
                firebaseMessaging.subscribeToTopic("${orgCode}_parents")
                if (orgCode != "clp") {
                    firebaseMessaging.subscribeToTopic("wl_parents")
                }
            }

            // FreshChat
            val freshChatInstance = Freshchat.getInstance(application)
            freshChatInstance.setPushRegistrationToken(token!!)

            //CleverTap
            cleverTapSingleton.getCleverTapInstance(application)?.run {
                pushFcmRegistrationId(token, true)
            }

            IntercomPushClient().sendTokenToIntercom(application, token)

            // The token and sent flag are saved only after the server accepts the upload. The
            // error handler is empty, so a failed upload leaves the sent flag false.
            compositeDisposable.add(
                dataManager.sendDeviceToken(dataManager.getAccessToken(), buildDeviceTokenBody(token, true)).subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        dataManager.setFcmToken(token)
                        dataManager.setFcmTokenSent(true)
                    }, {})
            )
        }
    }

    /**
     * A null or empty stored string gives null. Otherwise Gson rebuilds the object that
     * saveUserLoginDetails or saveOrganizationDetails stored.
     */
    override fun getSavedOrganizationDetails(): OrganizationDetails? {
        val organizationDetailJson = dataManager.getOrganizationDetailsJson()
        return if (organizationDetailJson != null && organizationDetailJson != "") {
            val typeToken = object : TypeToken<OrganizationDetails>() {

            }.type
            Gson().fromJson<OrganizationDetails>(organizationDetailJson, typeToken)
        } else null
    }

    /**
     * With includeDeviceType set to true and the token "t", the result is
     * {"deviceType":"android","deviceToken":"t"}. Without it, only deviceToken is sent.
     */
    fun buildDeviceTokenBody(deviceToken: String?, includeDeviceType: Boolean): JsonObject {
        val requestBody = JsonObject()
        if (includeDeviceType)
            requestBody.addProperty("deviceType", "android")
        requestBody.addProperty("deviceToken", deviceToken)
        return requestBody
    }

    /**
     * A stored tax of -1 means it has not been loaded yet. In that case the method starts
     * fetchFeeSettings for the saved tutor id and returns -1 at once, and the real value arrives
     * later through FeeSettingsLoaded.
     */
    override fun getTaxValue(): Float {
        if (dataManager.getTax() == -1f) {
            fetchFeeSettings(dataManager.getCaretakerTutorId())
            return -1f
        } else {
            return dataManager.getTax()
        }
    }

    /**
     * The check is an exact, case-sensitive match on the stored premium type. A null type counts
     * as not premium.
     */
    override fun isPremium(): Boolean {
        val premiumType = dataManager.getPremiumType()
        return premiumType != null && premiumType.contentEquals("premium")
    }

    override fun isFaculty(): Boolean {
        val premiumType = dataManager.getPremiumType()
        return premiumType != null && premiumType.contentEquals("faculty")
    }

    override fun hasSavedData(): Boolean {
        return ViewUtils.hasValue(dataManager.getSavedData())
    }

    /**
     * Each role check compares the stored user type with the role value, so after logout clears
     * the preferences, all four depend on what the cleared type reads as.
     */
    override fun isTutor() = dataManager.getUserType() == AppConstants.UserRole.TUTOR.getValue()
    override fun isStudent() = dataManager.getUserType() == AppConstants.UserRole.STUDENT.getValue()
    override fun isParent() = dataManager.getUserType() == AppConstants.UserRole.PARENT.getValue()
    override fun isGuest() = dataManager.getUserType() == AppConstants.UserRole.GUEST.getValue()

    /**
     * Builds a new model from the stored fields each time it is called, so changes made to the
     * returned object are not saved.
     */
    override fun getUserBaseModel(): UserBaseModel {
        val userBaseModel = UserBaseModel()
        userBaseModel.id = dataManager.getUserId()
        userBaseModel.name = dataManager.getUserName()
        userBaseModel.email = dataManager.getUserEmail()
        userBaseModel.mobile = dataManager.getUserMobile()
        userBaseModel.type = dataManager.getUserType()
        return userBaseModel
    }

    override fun getOrganizationDetails() = getSavedOrganizationDetails()

    override fun isSettingEnabled(key: String): Boolean {
        return dataManager.isSettingEnabled(key)
    }

    fun isSettingOn(key: String): Boolean {
        return dataManager.isSettingOn(key)
    }

    override fun isFeatureOn(key: String): Boolean {
        return dataManager.isFeatureOn(key)
    }

    override fun saveSetting(key: String, value: String?) {
        dataManager.saveSetting(key, value)
    }

    override fun getStoredCount(): Int {
        return dataManager.getStoredCount()
    }

    override fun getStoredMode(): Int {
        return dataManager.getStoredMode()
    }

    override fun getStoredId(): Int {
        return dataManager.getStoredId()
    }

    override fun getUserEmail(): String? {
        return dataManager.getUserEmail()
    }

    override fun getUserMobile(): String? {
        return dataManager.getUserMobile()
    }

    /**
     * An id of -1 is sent as null, and the id is saved as given, so -1 can be stored as the tutor
     * id. On success, progress ends before FeeSettingsLoaded is published. On failure, the id goes
     * into the retry bundle under the key that retryPendingRequest reads.
     */
    override fun fetchFeeSettings(id: Int) {
        // Post start progress
        publishAction(Action.ProgressState(true))

        compositeDisposable.add(dataManager.getFeeSettings(dataManager.getAccessToken(), if (id == -1) null else id)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ feeSettings ->
                dataManager.setTax(feeSettings.feeSettings.tax)
                dataManager.setCaretakerTutorId(id)
                // Post end progress
                publishAction(Action.ProgressState(false))
                // Post Response Body
                publishAction(Action.FeeSettingsLoaded(feeSettings))
            }, { error ->
                // Post end progress
                publishAction(Action.ProgressState(false))
                publishAction(Action.ToastMessage("Error fetching tax settings !!\nTry again."))
                publishAction(Action.TaxError())
                var bundle = Bundle()
                bundle.putInt("CARETAKER_TUTOR_ID", id)
                // Errors that are not RetrofitException become null here, so handleError shows the
                // default message instead of trying a token refresh.
                handleError(error as? RetrofitException, bundle, feeSettingsKey)
            })
        )
    }

    /**
     * A null instalmentId sends an empty JSON body. A failure publishes the server's message,
     * which can be null for errors that are not Retrofit errors.
     */
    override fun createLead(instalmentId: Int?) {
        val body = JsonObject()
        if (instalmentId != null) {
            body.addProperty("instalmentId", instalmentId)
        }

        // Post start progress
        publishAction(Action.ProgressState(true))

        compositeDisposable.add(dataManager.createLead(dataManager.getAccessToken(), body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ leadResponse ->
                // Post end progress
                publishAction(Action.ProgressState(false))
                // Post Response Body
                publishAction(Action.LeadCreated(leadResponse))
            }, { error ->

                // Post end progress
                publishAction(Action.ProgressState(false))
                var message = (error as? RetrofitException)?.errorMessage
                publishAction(Action.ToastMessage(message))
            })
        )
    }

    /**
     * On success it saves the organization details and then publishes OrgDetailsLoaded, so
     * observers can read the saved details. On failure it passes the org-details retry key with no
     * bundle, because the retry needs no arguments.
     */
    override fun fetchOrgDetails() {
        // Post start progress
        publishAction(Action.ProgressState(true))

        compositeDisposable.add(dataManager.getOrgDetails(dataManager.getAccessToken())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ orgDetailsResponse ->
                // Post end progress
                publishAction(Action.ProgressState(false))

                // Save the response body
                val orgDetails = orgDetailsResponse.orgDetailsData
                saveOrganizationDetails(orgDetails!!.organizationDetails)

                publishAction(Action.OrgDetailsLoaded())
            }, { error ->

                // Post end progress
                publishAction(Action.ProgressState(false))

                handleError(error as? RetrofitException, null, orgDetailsKey)
            })
        )
    }

    override fun getCaretakerTutorId(): Int {
        return dataManager.getCaretakerTutorId()
    }

    override fun getStoredStatus(): Int {
        return dataManager.getStoredStatus()
    }

    /**
     * Returns false for anyone who is not a parent. For a parent it returns true whenever the
     * stored children list is non-empty. The first child is chosen only when no child is selected
     * (-1); an existing selection is kept without checking that it is still in the list.
     */
    override fun selectDefaultChild(): Boolean {
        if (!isParent()) {
            return false
        }

        val type = object : TypeToken<ArrayList<StudentBaseModel>>() {}.type
        val childList = Gson().fromJson<ArrayList<StudentBaseModel>>(dataManager.getChildrenJson(), type)

        var childFound = false
        if (childList != null && childList.size > 0) {
            if (dataManager.getSelectedChildId() == -1) {

                dataManager.setSelectedChildId(childList[0].studentId)
            }
            childFound = true
        }
        return childFound
    }

    override fun isOnboarded(): Boolean {
        return dataManager.isOnboarded()
    }

    override fun setFlagEnabled(enabled: Boolean) {
        dataManager.setFlagEnabled(enabled)
    }

    override fun getStoredValue(): Int {
        return dataManager.getStoredValue()
    }

    override fun getHelpVideos(): ArrayList<HelpVideoData> {
        return dataManager.getHelpVideos()
    }

    /**
     * Publishes only a non-empty list. Errors are ignored and produce no action.
     */
    override fun fetchBlockedPackages() {
        compositeDisposable.add(dataManager.getBlockedPackages(dataManager.getAccessToken())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                // Post Response Body
                var blockedPackages = response.data.blockedPackages
                if (blockedPackages.isNotEmpty()) {
                    publishAction(Action.BlockedPackagesLoaded(blockedPackages))
                }
            }, {}))
    }

    /**
     * Returns the first component (component1) of the last toolbar item in the saved organization
     * details. It gives null when there are no saved details, no toolbar items, or that component
     * is null.
     */
    override fun getDeeplink(): DeeplinkModel? {
        var organizationDetails = getSavedOrganizationDetails()
        var toolbarItems = organizationDetails?.toolbarItems

        if (toolbarItems != null && toolbarItems.size > 0) {
            var index = toolbarItems.size - 1
            var deeplink: DeeplinkModel? = toolbarItems[index].component1()
            if (deeplink != null) {
                return deeplink
            }
        }
        return null
    }

    /**
     * Listens to the application-wide socket event bus and forwards only GlobalSocketEvent
     * instances as actions. The subscription lives in compositeDisposable, so it ends in
     * onCleared.
     */
    override fun subscribeToSocketEvents() {
        // For handling global socket events
        compositeDisposable.add((application as ValmeraApplication).getSocketEventBus()
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { socketEvent ->
                if (socketEvent is GlobalSocketEvent) {
                    publishAction(Action.SocketEventReceived(socketEvent))
                }
            })
    }

    /**
     * Deletes the Firebase instance id after logout, so a fresh token is issued for the next
     * login. An IOException is printed and not rethrown.
     */
    private class FcmTokenResetThread : Thread() {
        override fun run() {

            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }
}
