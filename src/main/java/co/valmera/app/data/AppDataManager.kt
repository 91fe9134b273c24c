/*
 * Answers every DataManager call in one of two ways: from four SharedPreferences files, or by
 * handing the call to ApiServiceImpl. Preference reads return fixed defaults when a key is absent,
 * and writes use apply, so new values are visible in memory at once. Most server methods return
 * api's Observable unchanged; a few use the stored access token instead of the caller's, send the
 * selected child for parents, or reshape arguments. Offline download records are read from local
 * as one list, edited, and saved back whole. Three paths block: attestation through runBlocking,
 * video content through a FutureTask, and announcements when subscribed.
 */
package co.valmera.app.data

import co.valmera.app.data.db.offlinePlayer.OfflineContent
import co.valmera.app.data.model.base.AuthTokenModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameIdModel
import co.valmera.app.data.model.batch.batchtiming.BatchTimingModel
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel
import co.valmera.app.data.model.resources.ResourceItemModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.model.tests.BatchTestModel
import co.valmera.app.data.model.homework.AssignmentStudentModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.studentlist.StudentListModel
import co.valmera.app.data.model.batch.list.BatchListModel
import co.valmera.app.data.model.credit.CreditInfoModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.chat.CreateConversationResponse
import co.valmera.app.data.model.chatV2.CategoryPostResponseModel
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.chatV2.ChatUsersResponseModel
import co.valmera.app.data.model.chatV2.ConversationMessagesResponse
import co.valmera.app.data.model.chatV2.ConversationModelV2
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.data.model.chatV2.ReportAbusiveChat
import co.valmera.app.data.model.chatV2.ReportConversationModel
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.jwplayer.SubscriberUpdateResponse
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.data.model.notifications.landing.LandingScreenBaseResponseModel
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel
import co.valmera.app.data.model.safetynet.DeviceAttestationResponse
import co.valmera.app.data.model.safetynet.SafetynetData
import co.valmera.app.data.model.signups.AllStudentsResponse
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.sms.SmsCountModel
import co.valmera.app.data.model.util.BlockedPackagesResponseModel
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesResponseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.categories.GetCategoriesModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.data.model.tests.student.StudentTestStatsModelv2
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.network.ApiServiceImpl
import co.valmera.app.data.network.VideoApi
import co.valmera.app.data.source.local.LocalDataSource
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponAmountValidationModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailsData
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.StudentListResponse
import co.valmera.app.ui.tutor.feemanagement.records.FeeRecordResponse
import co.valmera.app.utils.AppConstants
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.FutureTask
import javax.inject.Inject
import javax.inject.Singleton
import co.valmera.app.data.model.studentprofile.ProfileMessageModel
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoResponseModel
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.valmera.app.data.network.ProfileApi

/**
 * The DataManager the app runs on: server calls go to ApiServiceImpl, stored state to
 * LocalDataSource.
 */
@Singleton
class AppDataManager @Inject constructor(
        private val api: ApiServiceImpl,
        private val local: LocalDataSource
) : DataManager {

    /**
     * The four preference files are taken from local once, at construction, and every read and
     * write below goes through them. user holds the session and profile, settings the switches and
     * display choices, cache the organization data, and device the per-device records.
     * clearUserSession, clearUserPreferences and clearCachedData each empty one of the first
     * three. None of them touches device, so the pending attestation and subscriber data outlive a
     * logout.
     */
    private val user = local.user
    private val settings = local.settings
    private val cache = local.cache
    private val device = local.device

    /**
     * Each helper commits one key with apply(), which updates the in-memory copy at once and
     * writes to disk in the background, so a getter called right after sees the new value. Passing
     * null to putString removes the key, so the matching getter falls back to its default.
     */
    private fun putString(prefs: android.content.SharedPreferences, key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun putInt(prefs: android.content.SharedPreferences, key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    private fun putBoolean(prefs: android.content.SharedPreferences, key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    // session and user

    override fun getAccessToken(): String? = user.getString("access_token", null)
    /**
     * Reads the same access_token key as getAccessToken. The value is null until setAccessToken
     * stores one, and null again after clearUserSession or a matching removeAccessToken.
     */
    override fun getAuthToken(): String? = getAccessToken()
    override fun setAccessToken(token: String?) = putString(user, "access_token", token)
    override fun getRefreshToken(): String? = user.getString("refresh_token", null)
    override fun setRefreshToken(refreshToken: String?) = putString(user, "refresh_token", refreshToken)
    /**
     * Long and float values are written with their own editor, since the helpers cover only
     * strings, ints and booleans.
     */
    override fun setTokenExpiryTime(tokenExpiryTime: Long) = user.edit().putLong("token_expiry_time", tokenExpiryTime).apply()
    /**
     * A key that was never written reads as MODE_LOGGED_OUT's type, so a fresh install or a
     * cleared session counts as logged out.
     */
    override fun getLoginMode(): Int = user.getInt("login_mode", AppConstants.LoginMode.MODE_LOGGED_OUT.type)
    override fun setLoginMode(mode: AppConstants.LoginMode) = putInt(user, "login_mode", mode.type)
    /**
     * Here -1 stands for no saved id. getUserType, getSelectedChildId, getCaretakerTutorId,
     * getTutorId and getSelectedStudentId use the same default.
     */
    override fun getUserId(): Int = user.getInt("user_id", -1)
    override fun setUserId(userId: Int) = putInt(user, "user_id", userId)
    override fun getUserName(): String? = user.getString("user_name", null)
    override fun setUserName(name: String?) = putString(user, "user_name", name)
    override fun getUserEmail(): String? = user.getString("user_email", null)
    override fun setUserEmail(email: String?) = putString(user, "user_email", email)
    override fun getUserMobile(): String? = user.getString("user_mobile", null)
    override fun setUserMobile(mobile: String?) = putString(user, "user_mobile", mobile)
    override fun setUserImageUrl(imageUrl: String?) = putString(user, "user_image_url", imageUrl)
    override fun setUserDob(dob: String?) = putString(user, "user_dob", dob)
    override fun setUserBio(bio: String?) = putString(user, "user_bio", bio)
    /**
     * The user-type and premium keys are spelled in upper case, unlike the others. Getter and
     * setter must use the same spelling, or the read falls back to -1 or null.
     */
    override fun getUserType(): Int = user.getInt("PREF_KEY_CURRENT_USER_TYPE", -1)
    override fun setUserType(type: Int) = putInt(user, "PREF_KEY_CURRENT_USER_TYPE", type)
    /**
     * These three flags are kept in the user file, not settings, so clearUserSession resets them.
     * Their getters near the end of the class read 0 when unset.
     */
    override fun setSmsSetting(sms: Int) = putInt(user, "sms_setting", sms)
    override fun setEmailSetting(emails: Int) = putInt(user, "email_setting", emails)
    override fun setNotificationSetting(notifications: Int) = putInt(user, "notification_setting", notifications)
    /**
     * student_id is read back by getSelectedStudentId, and tutor_id below by getTutorId.
     */
    override fun setStudentId(studentId: Int) = putInt(user, "student_id", studentId)
    override fun setParentsJson(parentsJson: String?) = putString(user, "parents", parentsJson)
    override fun setTutorId(tutorId: Int) = putInt(user, "tutor_id", tutorId)
    override fun setPremiumExpiry(premiumExpiry: String?) = putString(user, "premium_expiry", premiumExpiry)
    override fun setPremiumStatus(premiumStatus: Int) = putInt(user, "PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", premiumStatus)
    override fun getPremiumType(): String? = user.getString("PREF_KEY_CURRENT_TUTOR_PREMIUM_TYPE", null)
    override fun setPremiumType(premiumType: String?) = putString(user, "PREF_KEY_CURRENT_TUTOR_PREMIUM_TYPE", premiumType)
    override fun setUpgradeToProJson(upgradeToProJson: String?) = putString(user, "upgrade_to_pro", upgradeToProJson)
    override fun setParentId(parentId: Int) = putInt(user, "parent_id", parentId)
    override fun getChildrenJson(): String? = user.getString("children", null)
    /**
     * Children and parents are stored as raw JSON text; nothing here parses them.
     */
    override fun setChildrenJson(childrenJson: String?) = putString(user, "children", childrenJson)
    override fun getSelectedChildId(): Int = user.getInt("selected_child_id", -1)
    /**
     * The selected child is what the parent-role calls further down send as the student. Examples
     * are getBatchDetail, requestStudentBatch, the student dashboard and the timetable.
     */
    override fun setSelectedChildId(childId: Int) = putInt(user, "selected_child_id", childId)
    override fun setGuestId(guestId: Int) = putInt(user, "guest_id", guestId)
    override fun getCaretakerTutorId(): Int = user.getInt("caretaker_tutor_id", -1)
    override fun setCaretakerTutorId(tutorId: Int) = putInt(user, "caretaker_tutor_id", tutorId)
    /**
     * A tax never saved reads as -1f.
     */
    override fun getTax(): Float = user.getFloat("tax", -1f)
    override fun setTax(tax: Float) = user.edit().putFloat("tax", tax).apply()
    /**
     * Only read here; no method of this class writes saved_data.
     */
    override fun getSavedData(): String? = user.getString("saved_data", null)
    /**
     * Despite its name, this clears the settings file. clearUserSession below empties the user
     * file, which also drops the FCM keys, the guest token and the last login identifier.
     */
    override fun clearUserPreferences() = settings.edit().clear().apply()
    override fun clearUserSession() = user.edit().clear().apply()
    override fun clearCachedData() = cache.edit().clear().apply()

    // org

    override fun getOrganizationDetailsJson(): String? = cache.getString("organization_details", null)
    /**
     * This JSON in cache feeds getOrgId, getOrganizationId and getTotalStudents, so
     * clearCachedData resets all three to their empty results.
     */
    override fun setOrganizationDetailsJson(json: String?) = putString(cache, "organization_details", json)
    /**
     * Written by saveOrgSettings under the same cache key and also returned by
     * getCachedOrgSettingsJson.
     */
    override fun getOrgSettingsJson(): String? = cache.getString("org_settings", null)
    override fun setContentStoreFeature(enabled: Int) = putInt(cache, "content_store_feature", enabled)
    override fun setStoreEnabled(enabled: Int) = putInt(cache, "store_enabled", enabled)
    override fun setGroupStudyEnabled(enabled: Int) = putInt(cache, "group_study_enabled", enabled)
    override fun setYoutubeKey(youtubeKey: String?) = putString(cache, "youtube_key", youtubeKey)
    override fun setWatermarkActive(active: Int) = putInt(cache, "watermark_active", active)
    override fun setWebSocketEnabled(enabled: Int) = putInt(cache, "web_socket_enabled", enabled)

    /**
     * A missing key gives a new empty list. The TypeToken subclass keeps the element type, which a
     * class literal would lose to erasure, so Gson builds HelpVideoData items rather than generic
     * maps.
     */
    override fun getHelpVideos(): ArrayList<HelpVideoData> {
        val json = cache.getString("help_videos", null) ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<HelpVideoData>>() {}.type)
    }

    /**
     * A null list is saved as an empty one, so the stored text is always a JSON array, such as []
     * when there are no videos.
     */
    override fun setHelpVideos(helpVideos: ArrayList<HelpVideoData>?) = putString(cache, "help_videos", Gson().toJson(helpVideos ?: ArrayList<HelpVideoData>()))

    // settings and flags

    /** A setting is on when it was saved as "1" (YES) or "true". */
    private fun isYes(key: String) = settings.getString(key, null).let { it == AppConstants.YesNo.YES.value.toString() || it.toBoolean() }
    /**
     * All three ask the same question of the same key. A stored "TRUE" is on, because toBoolean
     * ignores case. "yes" or "0" is off. A key never saved gives null, which passes neither test
     * and so reads as off.
     */
    override fun isSettingEnabled(key: String): Boolean = isYes(key)
    override fun isSettingOn(key: String): Boolean = isYes(key)
    override fun isFeatureOn(key: String): Boolean = isYes(key)
    /**
     * Values are stored as strings, which isYes then interprets. Storing "true" and storing YES's
     * value both turn a switch on.
     */
    override fun saveSetting(key: String, value: String?) = putString(settings, key, value)
    /**
     * No method of this class writes these stored values. They read as 0 when absent, except
     * getStoredId, which gives -1.
     */
    override fun getStoredCount(): Int = settings.getInt("stored_count", 0)
    override fun getStoredMode(): Int = settings.getInt("stored_mode", 0)
    override fun getStoredId(): Int = settings.getInt("stored_id", -1)
    override fun getStoredStatus(): Int = settings.getInt("stored_status", 0)
    override fun getStoredValue(): Int = settings.getInt("stored_value", 0)
    override fun isOnboarded(): Boolean = settings.getBoolean("onboarded", false)
    override fun setFlagEnabled(enabled: Boolean) = putBoolean(settings, "flag_enabled", enabled)

    // push

    override fun getPreviousFcmToken(): String? = user.getString("previous_fcm_token", null)
    /**
     * The FCM keys live in the user file, so clearUserSession also returns the tokens to null and
     * the sent and checked flags to false.
     */
    override fun setPreviousFcmToken(token: String?) = putString(user, "previous_fcm_token", token)
    override fun setFcmToken(token: String?) = putString(user, "fcm_token", token)
    override fun isFcmTokenSent(): Boolean = user.getBoolean("fcm_token_sent", false)
    override fun setFcmTokenSent(sent: Boolean) = putBoolean(user, "fcm_token_sent", sent)
    override fun isFcmTokenChecked(): Boolean = user.getBoolean("fcm_token_checked", false)
    override fun setFcmTokenChecked(checked: Boolean) = putBoolean(user, "fcm_token_checked", checked)

    // device checks

    override fun getPendingAttestation(): String? = device.getString("pending_attestation", null)
    /**
     * The pending attestation is kept in the device file, which none of the clear methods empties.
     */
    override fun savePendingAttestation(json: String?) = putString(device, "pending_attestation", json)
    /**
     * runBlocking holds the calling thread until the request ends, so it must not run on the main
     * thread. The Retrofit Response comes back as it is, and the caller checks its status and
     * body.
     */
    override fun getAttestation(token: String?, deviceId: String?): Response<DeviceAttestationResponse> =
            runBlocking { api.getSafetyNetStatus(token, deviceId) }
    override fun submitAttestation(token: String?, data: SafetynetData?): Response<DeviceAttestationResponse> =
            runBlocking { api.verifyDevice(token, data) }

    // offline downloads

    override fun getDownloadByUri(uri: String?): OfflineContent? = local.offlineContents().firstOrNull { it.path == uri }

    /**
     * Every record whose path equals uri is edited in place, and the whole list is then saved
     * back, because the edits reach storage only through saveOfflineContents. The return value
     * counts the matches. It is 0 when none match (the unchanged list is still saved) and 2 when
     * two downloads share the path. A null uri matches records whose path is null.
     */
    override fun updateDownloadStatus(uri: String?, status: Int, timeStamp: String?, bytesDownloaded: Long): Int {
        val contents = local.offlineContents()
        val matching = contents.filter { it.path == uri }
        matching.forEach {
            it.status = status
            it.timeStamp = timeStamp
            it.bytesDownloaded = bytesDownloaded
        }
        local.saveOfflineContents(contents)
        return matching.size
    }

    /**
     * Replaces by id: any record with the same id is dropped and content is appended. Saving an
     * existing download therefore moves it to the end of the list, and two records never share one
     * id.
     */
    override fun saveDownload(content: OfflineContent) =
            local.saveOfflineContents(local.offlineContents().filter { it.id != content.id } + content)

    // server calls

    override fun getOrgSettings(countryCode: String, timeZone: String, orgId: Int, orgCode: String): Observable<OrgSettingsResponse> =
            api.getOrgLoginSettings(countryCode, timeZone, orgId, orgCode)
    override fun sendEvent(event: JsonObject?): Observable<BaseResponseModel> = api.trackEvent(event)
    override fun refreshAccessToken(body: JsonObject?): Observable<AuthTokenModel> = api.refreshAccessToken(body)
    override fun sendDeviceToken(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.addUserDevice(token, body)
    override fun getOrgDetails(token: String?): Observable<OrgDetailsResponse> = api.getOrgDetails(token)
    override fun getFeeSettings(token: String?, tutorId: Int?): Observable<FeeSettingsModel> = api.getFeeSettings(token, tutorId)
    override fun createLead(token: String?, body: JsonObject?): Observable<CreateLeadResponse> = api.createEzCreditLead(token, body)
    override fun getBlockedPackages(token: String?): Observable<BlockedPackagesResponseModel> = api.getBlockedPackages(token)

    // batch details

    override fun getTutorId(): Int = user.getInt("tutor_id", -1)
    override fun getBatchTimings(token: String?, batchId: Int, day: Int): Observable<BatchTimingModel> = api.getBatchClassTimings(token, batchId, day)
    override fun deleteClass(token: String?, classId: Int): Observable<BaseResponseModel> = api.deleteBatchClass(token, classId)
    override fun getBatchSubjects(token: String?, courseId: Int, batchId: Int): Observable<NameIdModel> = api.getBatchSubjects(token, courseId, batchId)
    override fun getBatchFaculties(token: String?, batchCode: String?, filter: Int): Observable<NameIdModel> = api.batchApi().getBatchFaculties(token, batchCode, filter)
    override fun addBatchClass(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.createBatchClass(token, body)
    override fun updateBatchClass(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.updateBatchClass(token, body)
    /**
     * Passes null for the isActive filter. getStudentsByBatch and the other getBatchStudents
     * overload pass their own value.
     */
    override fun getBatchStudents(token: String?, batchCode: String?, type: String?, limit: Int, offset: Int, search: String?): Observable<StudentListModel> =
            api.getBatchStudents(token, batchCode, null, type, limit, offset, search)
    /**
     * Builds the body here: batchCode, type set to REQUESTED's value and status set to CURRENT's.
     * No per-student list is sent; the whole batch code is the scope.
     */
    override fun acceptAllRequests(token: String?, batchCode: String?): Observable<BaseResponseModel> =
            api.changeBatchStudentStatus(token, JsonObject().apply { addProperty("batchCode", batchCode); addProperty("type", AppConstants.BatchType.REQUESTED.value); addProperty("status", AppConstants.BatchType.CURRENT.value) })
    override fun getCourseStudents(token: String?, courseId: Int, limit: Int, offset: Int, search: String?): Observable<StudentListModel> =
            api.getCourseStudents(token, courseId, limit, offset, search)
    /**
     * The token comes from getAccessToken rather than from the caller, as in saveBatchTabs. orgId
     * is not part of the request.
     */
    override fun getBatchTabsOrder(orgId: Int, batchCode: String?): Observable<BatchTabsOrderSettings> = api.getBatchTabsOrder(getAccessToken(), batchCode)
    override fun saveBatchTabs(orgId: Int, body: JsonObject?, batchCode: String?): Observable<BaseResponseModel> =
            api.batchApi().saveBatchTabs(getAccessToken(), batchCode, body)
    override fun getStudentsByBatch(token: String?, batchCode: String?, isActive: Int, type: String?, limit: Int, offset: Int, search: String?): Observable<StudentListModel> =
            api.getBatchStudents(token, batchCode, isActive, type, limit, offset, search)
    override fun getHomeworkStudents(token: String?, homeworkId: Int, limit: Int, offset: Int, search: String?, status: String?): Observable<AssignmentStudentModel> =
            api.getHomeworkStudents(token, homeworkId, limit, offset, search, status)
    override fun approveHomework(token: String?, homeworkId: Int, body: JsonObject?): Observable<BaseResponseModel> =
            api.batchApi().approveHomework(token, homeworkId, body)
    /**
     * Reads the student_id key that setStudentId writes, with -1 when unset.
     */
    override fun getSelectedStudentId(): Int = user.getInt("student_id", -1)
    override fun getBatchTests(token: String?, batchCode: String?, studentId: Int?, search: String?, limit: Int, offset: Int): Observable<BatchTestModel> =
            api.getBatchTests(token, batchCode, studentId, search, limit, offset)
    override fun getTestLink(token: String?, batchTestId: Int): Observable<TestLinkModel> = api.getTestLink(token, batchTestId)
    // coupons

    private val coupons by lazy { api.coupons() }
    /**
     * The first of these calls creates the coupons service through the lazy delegate; later calls
     * reuse it.
     */
    override fun getCouponStudents(body: JsonObject?): Observable<CouponStudentBaseModel> = coupons.getCouponStudents(body)
    override fun graphQlQuery(body: JsonObject?): Observable<StudentListResponse> = coupons.graphQlQuery(body)
    override fun graphQlMutation(body: JsonObject?): Observable<CouponBaseModel> = coupons.graphQlMutation(body)
    override fun getCouponByCode(body: JsonObject?): Observable<CouponBaseModel> = coupons.getCouponByCode(body)
    override fun getCouponAmountValidation(body: JsonObject?): Observable<CouponAmountValidationModel> = coupons.getCouponAmountValidation(body)
    /**
     * Listing, details, history, redemptions and delete go straight to api; the rest go through
     * the coupons service.
     */
    override fun getCouponsList(body: JsonObject?): Observable<CouponListingBaseModel> = api.getCouponList(body)
    override fun getCouponDetails(body: JsonObject?): Observable<CouponDetailsData> = api.getCouponDetails(body)
    override fun getCouponHistory(body: JsonObject?): Observable<CouponHistoryBaseModel> = api.getCouponHistory(body)
    override fun fetchCouponRedemptions(body: JsonObject?): Observable<CouponRedemptionBaseModel> = api.getCouponRedemptions(body)
    override fun deleteCoupon(body: JsonObject?): Observable<CouponActionResponse> = api.deleteCoupon(body)
    /**
     * The four updates share one endpoint, and only the body each caller builds decides what
     * changes.
     */
    override fun updateCouponStatus(body: JsonObject?): Observable<CouponActionResponse> = coupons.updateCoupon(body)
    override fun updateCouponMinimumCartValue(body: JsonObject?): Observable<CouponActionResponse> = coupons.updateCoupon(body)
    override fun updateCouponTotalLimit(body: JsonObject?): Observable<CouponActionResponse> = coupons.updateCoupon(body)
    override fun updateCouponUserLimit(body: JsonObject?): Observable<CouponActionResponse> = coupons.updateCoupon(body)
    /**
     * The two-argument form calls api.getFilters. The three-argument form calls getGenericFilters
     * with null type, search, offset and limit, the slots getFilters further down fills in that
     * order.
     */
    override fun getGenericFilters(token: String?, screenName: String?): Observable<GenericFiltersModel> = api.getFilters(token, screenName)
    override fun getGenericFilters(token: String?, screenName: String?, tabCategoryId: Int?): Observable<GenericFiltersModel> =
            api.getGenericFilters(token, null, null, null, null, screenName, tabCategoryId)
    /**
     * The filter and sort maps are sent as the caller built them.
     */
    override fun getCourses(token: String?, offset: Int, limit: Int, search: String?, filters: HashMap<String, String>, sort: HashMap<String, String>): Observable<CourseListModel> =
            api.getCourseListWithFilters(token, offset, limit, search, filters, sort)
    // video progress

    override fun updateSubscriber(userId: Int, body: JsonObject?): Observable<SubscriberUpdateResponse> =
            api.updateSubscriberActivityRx(accessToken, body)
    /**
     * The subscriber data sits in the device file together with its synced flag, so a logout keeps
     * both.
     */
    override fun getSubscriberData(): String? = device.getString("subscriber_data", null)
    /**
     * One editor and one apply write both keys, so the JSON and its synced flag always change
     * together.
     */
    override fun saveSubscriberData(json: String?, synced: Boolean) =
            device.edit().putString("subscriber_data", json).putBoolean("subscriber_data_synced", synced).apply()
    /**
     * With nothing stored this reads as synced (true).
     */
    override fun isSubscriberDataSynced(): Boolean = device.getBoolean("subscriber_data_synced", true)
    override fun setSubscriberDataSynced(synced: Boolean) = putBoolean(device, "subscriber_data_synced", synced)

    /**
     * Builds a new VideoApi from the call client's Retrofit every time, and each video method
     * below calls it afresh.
     */
    private fun videoApi(): VideoApi = api.clients().getCallRetrofit().create(VideoApi::class.java)

    /** Changes a video's downloaded record, if there is one, and sends the change to the server. */
    private fun changeVideo(videoId: String, timeStamp: String?, body: JsonObject, change: (OfflineContent) -> Unit,
                            send: VideoApi.(JsonObject) -> Call<JsonObject>) {
        // The local side comes first. Matching records take the change and updatedAt = timeStamp,
        // and the list is saved before any request goes out, so stored state changes whatever the
        // server later answers. A videoId with no downloaded record still saves the list and still
        // sends the request.
        val contents = local.offlineContents()
        contents.filter { it.id == videoId }.forEach { change(it); it.updatedAt = timeStamp }
        local.saveOfflineContents(contents)
        // The same timeStamp goes into the body, so the local and the sent change carry one time.
        body.addProperty("timeStamp", timeStamp)
        // enqueue returns at once and runs the call on Retrofit's thread. Both callbacks are
        // empty, so neither success nor failure changes the record saved above.
        videoApi().send(body).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {}
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
        })
    }

    /**
     * Example: updateVideo("v1", t, 3) sets videoCountAvailable = 3 and updatedAt = t on v1's
     * record, then sends {"videoCountAvailable":3,"timeStamp":t}. Inside the last lambda the
     * receiver is VideoApi, so updateVideo there is VideoApi's endpoint and not this method.
     */
    override fun updateVideo(videoId: String, timeStamp: String?, videoCountAvailable: Int) =
            changeVideo(videoId, timeStamp, JsonObject().apply { addProperty("videoCountAvailable", videoCountAvailable) },
                    { it.videoCountAvailable = videoCountAvailable }) { updateVideo(accessToken, videoId, it) }

    /**
     * Both values are stored on the record and both are sent. The last lambda calls VideoApi's
     * method of the same name.
     */
    override fun updateVideoContentDetails(videoId: String, timeStamp: String?, videoDurationAvailable: Long, lastSeek: Long) =
            changeVideo(videoId, timeStamp, JsonObject().apply {
                addProperty("videoDurationAvailable", videoDurationAvailable)
                addProperty("lastSeek", lastSeek)
            }, { it.videoDurationAvailable = videoDurationAvailable; it.lastSeek = lastSeek }) {
                updateVideoContentDetails(accessToken, videoId, it)
            }

    /**
     * Only lastSeek is stored and sent, so a bookmark leaves the record's duration as it was.
     */
    override fun updateBookMark(videoId: String, timeStamp: String?, lastSeek: Long) =
            changeVideo(videoId, timeStamp, JsonObject().apply { addProperty("lastSeek", lastSeek) },
                    { it.lastSeek = lastSeek }) { updateBookMark(accessToken, videoId, it) }

    // course videos

    override fun getVideoData(userId: Int, videoKey: String?): Observable<JWVideoData> = api.getJwVideoUrl(accessToken, videoKey)

    /**
     * A new thread runs the request while call.get() waits for it, so the caller still blocks for
     * the whole request. The result is null on any failure, on a missing body, or when the body
     * has no data member. Otherwise the data element is turned into a ContentBaseModel by Gson.
     */
    override fun getVideoContent(videoId: String): ContentBaseModel? {
        // off the calling thread, as the main thread may not reach the network
        val call = FutureTask { videoApi().getVideoContent(accessToken, videoId).execute().body()?.get("data") }
        Thread(call).start()
        // get() returns when the request ends. An exception from the request reaches here wrapped
        // as ExecutionException and becomes null.
        val data = try { call.get() } catch (e: Exception) { null }
        return data?.let { Gson().fromJson(it, ContentBaseModel::class.java) }
    }

    /**
     * The change lambda is empty, so the local record only gets its updatedAt, and isFavourite is
     * sent to the server alone.
     */
    override fun setContentFavourite(videoId: String, timeStamp: String?, favourite: Int) =
            changeVideo(videoId, timeStamp, JsonObject().apply { addProperty("isFavourite", favourite) }, {}) {
                setContentFavourite(accessToken, videoId, it)
            }

    // offline videos

    override fun getOfflineVideos(): Observable<List<OfflineContent>> = Observable.fromCallable { ArrayList(local.offlineContents()) }

    /**
     * Only updatedAt and synced change. Every record with the id is touched, and the list is saved
     * even when none matches.
     */
    override fun updateOfflineVideo(id: String?, timeStamp: String?, synced: Int) {
        val contents = local.offlineContents()
        contents.filter { it.id == id }.forEach { it.updatedAt = timeStamp; it.synced = synced }
        local.saveOfflineContents(contents)
    }

    /**
     * Saves the list without any record of that id. An unknown id saves the list unchanged.
     */
    override fun deleteOfflineVideo(id: String?) = local.saveOfflineContents(local.offlineContents().filter { it.id != id })
    // course store

    override fun addFacultyCoowners(token: String?, courseId: Int, body: JsonObject?): Observable<FacultyAddedResponseModel> = api.addFacultyCoowners(token, courseId, body)
    /**
     * Sends the stored access token with courseId and isPublished. orgId is not part of the
     * request.
     */
    override fun getOverview(orgId: Int, courseId: Int, isPublished: Boolean): Observable<GetOverviewModel> = api.getCourseOverview(accessToken, courseId, isPublished)
    override fun updateCourse(orgId: Int, body: JsonObject?): Observable<BaseResponseModel> = api.updateCourse(accessToken, body)
    /**
     * The overloads differ only in the first parameter's type. An Int chooses this one, which uses
     * the stored token; a String token chooses the next one.
     */
    override fun getCategories(orgId: Int, query: String?): Observable<GetCategoriesModel> = api.getCategories(accessToken, query)
    override fun getCategories(token: String?, query: String?): Observable<GetCategoriesModel> = api.getCategories(token, query)
    override fun createSubCategory(token: String?, body: JsonObject?): Observable<NameIdModel> = api.updateCategory(token, body)
    override fun getTestStats(token: String?, courseId: Int, batchTestId: String?, contentId: Int, studentId: Int?): Observable<StudentTestStatsModelv2> =
            api.getCourseTestStats(token, courseId, batchTestId, contentId, studentId)
    override fun recommendCourse(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.notifyRecommendedCourse(token, body)
    /**
     * Sends the stored access token. The filters map goes as given and may be null.
     */
    override fun getReceiptFilterList(orgId: Int, limit: Int, offset: Int, courseId: Int, search: String?, filters: Map<String, String>?): Observable<RecommendUserResponseModel> =
            api.getRecommendedUsers(accessToken, limit, offset, courseId, search, filters)
    /**
     * The same request as the three-argument getGenericFilters, but with the stored token in place
     * of one passed in.
     */
    override fun getContextWiseFilters(orgId: Int, screenName: String?, tabCategoryId: Int?): Observable<GenericFiltersModel> =
            api.getGenericFilters(accessToken, null, null, null, null, screenName, tabCategoryId)

    // chat (the chat client)

    override fun getConversationList(token: String?, limit: Int, offset: Int, search: String?, filterId: Int?): Observable<ConversationModelV2> =
            api.getConversationList(token, limit, offset, search, filterId)
    override fun getConversationMessages(token: String?, conversationId: Int, lastMessageId: Int?): Observable<ConversationMessagesResponse> =
            api.getConversationMessages(token, conversationId, lastMessageId)
    override fun sendMessage(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.sendChatMessage(token, body)
    override fun checkConversation(token: String?, userId: Int): Observable<CreateConversationResponse> = api.checkConversation(token, userId)
    override fun createConversation(token: String?, body: JsonObject?): Observable<CreateConversationResponse> = api.addConversation(token, body)
    override fun getParticipantsList(token: String?, conversationId: Int, search: String?, limit: Int, offset: Int): Observable<ParticipantsResponseModel> =
            api.getConversationParticipants(token, conversationId, search, limit, offset)
    /**
     * Both methods send the same request, updateChatParticipants, so the body alone says whether
     * participants are removed or changed.
     */
    override fun removeParticipant(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.updateChatParticipants(token, body)
    override fun updateConversationParticipants(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.updateChatParticipants(token, body)
    override fun setParticipantReplyStatus(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.updateChatPermissions(token, body)
    override fun updateGroupName(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.updateConversation(token, body)
    override fun getUsers(token: String?, idleConversationId: Int, search: String?, batchIds: String?, courseIds: String?,
                          appDownloads: String?, userTypes: String?, limit: Int, offset: Int): Observable<ChatUsersResponseModel> =
            api.getChatUsers(token, idleConversationId, search, batchIds, courseIds, appDownloads, userTypes, limit, offset)
    override fun getChatFilters(token: String?, type: String?, search: String?, limit: Int?, offset: Int?): Observable<FiltersData> =
            api.getChatFilters(token, type, search, limit, offset)
    override fun getReportConversationMeta(token: String?): Observable<ReportConversationModel> = api.getReportConversationMeta(token)
    override fun reportConversation(token: String?, report: ReportAbusiveChat): Observable<BaseResponseModel> = api.reportConversation(token, report)
    override fun getCategoryPosts(token: String?, parentIds: String?): Observable<CategoryResponseModel> = api.getCategoryPosts(token, parentIds)
    override fun saveCategory(token: String?, body: JsonObject?): Observable<CategoryPostResponseModel> = api.mapOrgCategory(token, body)
    /**
     * The participant count is kept in cache, reads 0 when unset, and is reset by clearCachedData.
     */
    override fun fetchParticipantCount(): Int = cache.getInt("participant_count", 0)
    override fun setParticipantCount(count: Int) = putInt(cache, "participant_count", count)
    /**
     * Returns the Retrofit Call without running it, so the caller must execute or enqueue it.
     * getSignedUploadUrls makes the same request.
     */
    override fun uploadAttachment(token: String?, payload: JsonObject?): retrofit2.Call<co.valmera.app.data.model.s3Upload.UploadResponseModel> =
            api.getUploadUrl(token, payload)
    // SMS and live-stream recharge

    override fun getSmsRechargeDetails(token: String?): Observable<SmsDetailsModel> = api.getSmsRechargeDetails(token)
    override fun getLiveRechargeDetails(token: String?): Observable<LiveStreamResponseModel> = api.getLiveRechargeDetails(token)
    override fun rechargeSms(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.rechargeSms(token, body)
    override fun rechargeLiveVideo(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.rechargeLiveVideo(token, body)

    // notifications

    override fun getNotificationRecipients(token: String?, type: String?): Observable<NotificationRecipientsModel> = api.getNotificationReceivers(token, type)
    override fun getLandingData(token: String?): Observable<LandingScreenBaseResponseModel> = api.getLandingPages(token)
    override fun getSmsCount(token: String?, body: JsonObject?): Observable<SmsCountModel> = api.getSmsLength(token, body)
    override fun createNotification(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.createNotification(token, body)
    /**
     * editNotification goes to updateNotificationRead with a body, while markAsRead below uses
     * updateNotification with only the id.
     */
    override fun editNotification(token: String?, notificationId: Int, body: JsonObject?): Observable<BaseResponseModel> = api.updateNotificationRead(token, notificationId, body)
    override fun getNotifications(token: String?, limit: Int, offset: Int, type: String?, studentId: Int?): Observable<NotificationResponseModel> =
            api.getNotifications(token, limit, offset, type, studentId)
    override fun markAsRead(token: String?, notificationId: Int): Observable<BaseResponseModel> = api.updateNotification(token, notificationId)
    override fun markAllAsRead(token: String?): Observable<BaseResponseModel> = api.markAllNotificationsRead(token)
    override fun deleteNotification(token: String?, notificationId: Int): Observable<BaseResponseModel> = api.deleteNotification(token, notificationId)
    // EzCredit

    override fun getCreditInfo(token: String?): Observable<CreditInfoModel> = api.getCreditInfo(token)
    override fun getEzCreditSchemes(token: String?): Observable<EzCreditSchemesResponse> = api.getEzCreditEmiSchemes(token)

    // fees

    override fun getBatchListDetails(token: String?): Observable<BatchListModel> = api.getBatchListDetails(token)
    override fun getAllStudents(token: String?, limit: Int?, offset: Int?, search: String?, batchIds: String?): Observable<AllStudentsResponse> =
            api.getAllStudents(token, limit, offset, search, batchIds)
    override fun getPaidFeeSummary(token: String?, search: String?, startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?): Observable<PaidSummaryModel> =
            api.getPaidFeeSummary(token, search, startDate, endDate, tutorId, batchIds)
    override fun getUnpaidFeeSummary(token: String?, search: String?, startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?): Observable<UnpaidSummaryModel> =
            api.getUnpaidFeeSummary(token, search, startDate, endDate, tutorId, batchIds)
    override fun getUpcomingFeeSummary(token: String?, search: String?, startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?): Observable<UpcomingSummaryModel> =
            api.getUpcomingFeeSummary(token, search, startDate, endDate, tutorId, batchIds)
    override fun getFeeTransactions(token: String?, type: String?, search: String?, limit: Int, offset: Int, startDate: String?, endDate: String?,
                                    tutorId: Int?, batchIds: String?): Observable<FeeTransactionModel> =
            api.getFeeTransactions(token, type, search, limit, offset, startDate, endDate, tutorId, batchIds)
    override fun createFeeRecord(token: String?, body: JsonObject?, tutorId: Int?): Observable<FeeRecordResponse> =
            api.createFeeRecord(token, body, tutorId)!!.map { it!! }
    override fun recordFeePayment(token: String?, body: JsonElement?, tutorId: Int?): Observable<BaseResponseModel> = api.recordFeePayment(token, body, tutorId)
    override fun getFacultyCoowners(token: String?, courseId: Int, limit: Int, offset: Int, search: String?): Observable<AllFacultiesResponseModel> = api.getFacultyCoowners(token, courseId, limit, offset, search)
    override fun updateCourseCoowner(token: String?, courseId: Int?, body: JsonObject?): Observable<BaseResponseModel> = api.updateCourseCoowner(token, courseId, body)
    /**
     * Reads the numeric id member of the stored organization JSON. For example, {"id":42} gives
     * 42, and no JSON or no id gives 0. getOrganizationId reads the same text through Gson's
     * OrganizationDetails and gives -1 when nothing is found, so the two differ in the empty case.
     */
    override fun getOrgId(): Int = organizationDetailsJson?.let { com.google.gson.JsonParser.parseString(it).asJsonObject.get("id")?.asInt } ?: 0
    override fun getCurrentOrgId(): Int = getOrgId()
    /**
     * The only filters call here that passes typeId, search, offset and limit, each in its own
     * slot.
     */
    override fun getFilters(orgId: Int, typeId: Int?, search: String?, offset: Int?, limit: Int?, screenName: String?, tabCategoryId: Int?): Observable<GenericFiltersModel> =
            api.getGenericFilters(accessToken, typeId, search, offset, limit, screenName, tabCategoryId)
    override fun deleteBatch(token: String?, batchCode: String?): Observable<BaseResponseModel> = api.deleteBatch(token, batchCode)
    override fun archiveBatches(token: String?, body: JsonObject?) = api.archiveBatches(token, body)
    // profiles
    private fun profileApi(): ProfileApi = api.clients().getRetrofit().create(ProfileApi::class.java)
    override fun getTabs(token: String?, userId: Int): Observable<TabsResponseModel> = api.getUserProfileTabs(token, userId)
    override fun getUserInfo(token: String?, userId: Int, tabCategoryId: Int): Observable<InfoResponseModel> = api.getUserInfo(token, userId, tabCategoryId)
    override fun getPaymentsTab(token: String?, userId: Int, tabCategoryId: Int): Observable<PaymentsResponseModel> = api.getPaymentsTab(token, userId, tabCategoryId)
    /**
     * map turns a null item into an empty BaseResponseModel, so subscribers always receive an
     * object. The other map calls of this form below work the same way.
     */
    override fun updateProfilePicture(token: String?, body: JsonObject?, userId: Int): Observable<BaseResponseModel> =
            api.updateProfileForUser(token, body, userId)!!.map { it ?: BaseResponseModel() }
    override fun updateStudentStatus(token: String?, studentId: Int, isActive: Int): Observable<BaseResponseModel> =
            api.setStudentInactive(token, studentId, isActive)!!.map { it ?: BaseResponseModel() }
    /**
     * Each profile call builds a new ProfileApi from the main Retrofit client.
     */
    override fun deleteStudent(token: String?, userId: String?): Observable<BaseResponseModel> = profileApi().deleteStudent(token, userId)
    /**
     * The stored access token is sent with userId and body. callerId is not part of the request.
     */
    override fun updateFields(callerId: Int, userId: Int, body: JsonObject?): Observable<BaseResponseModel> = api.updateUserDetails(accessToken, userId, body)
    override fun addParent(token: String?, body: JsonObject?, studentId: Int): Observable<ProfileMessageModel> = profileApi().addParent(token, body, studentId)
    override fun editProfile(token: String?, body: JsonObject?): Observable<ProfileMessageModel> = profileApi().editProfile(token, body)
    override fun getSignedUploadUrls(token: String?, payload: JsonObject?): retrofit2.Call<co.valmera.app.data.model.s3Upload.UploadResponseModel> =
            api.getUploadUrl(token, payload)
    /**
     * Reads user_image_url, the key setUserImageUrl writes; setProfilePicUrl goes through that
     * setter, so both pairs share one key.
     */
    override fun getProfilePicUrl(): String? = user.getString("user_image_url", null)
    override fun setProfilePicUrl(url: String?) = setUserImageUrl(url)
    /**
     * These return types are taken from api's methods, and they must still match DataManager's
     * declarations for the overrides to compile.
     */
    override fun getBatchProgressTabs(token: String?, userId: Int, tabCategoryId: Int) = api.getBatchProgressTabs(token, userId, tabCategoryId)
    override fun getCoursesTab(token: String?, userId: Int, tabCategoryId: Int) = api.getCoursesTab(token, userId, tabCategoryId)
    override fun getPerformanceData(token: String?, userId: Int, tabCategoryId: Int, subTabId: Int) = api.getPerformanceData(token, userId, tabCategoryId, subTabId)
    override fun getUserProfileAssignments(token: String?, userId: Int, tabCategoryId: Int) = api.getUserProfileAssignments(token, userId, tabCategoryId)

    // tests

    override fun getOrganizationId(): Int = getOrganizationDetailsJson()?.let {
        // Gson maps the stored organization JSON to OrganizationDetails. No JSON, or a null orgId,
        // gives -1.
        Gson().fromJson(it, co.valmera.app.data.model.login_signup_otp.OrganizationDetails::class.java)?.orgId } ?: -1
    /**
     * Uses the stored access token, not a passed one.
     */
    override fun getStudentList(orgId: Int, filter: String?, studentsWise: Int, batchStatus: String?, limit: Int, offset: Int, search: String?) =
            api.getStudentList(getAccessToken(), orgId, filter, studentsWise, batchStatus, limit, offset, search)
    override fun getBatchSettings(token: String?, batchCode: String?) = api.getBatchSettings(token, batchCode)
    override fun getChapters(token: String?, subjectId: Int, batchId: Int) = api.getSubjectsForCourse(token, subjectId, batchId)
    override fun getTopics(token: String?, chapterId: Int, batchId: Int) = api.getTopics(token, chapterId, batchId)
    override fun createBatchTest(token: String?, body: JsonObject?) = api.createBatchTest(token, body)
    override fun createPracticeTest(token: String?, body: JsonObject?) = api.createPracticeTest(token, body)
    override fun updateBatch(token: String?, batchCode: String?, body: JsonObject?) = api.updateBatch(token, batchCode, body)

    // login

    override fun getCachedOrgSettingsJson(): String? = getOrgSettingsJson()
    /**
     * The LiveData form of getOrgSettings, with the same four arguments.
     */
    override fun getOrgSettingsLiveData(countryCode: String, timeZone: String, orgId: Int, orgCode: String) =
            api.getOrgLoginSettingsLiveData(countryCode, timeZone, orgId, orgCode)
    override fun sendOtp(body: JsonObject?) = api.generateOtp(body)
    override fun retryOtp(body: JsonObject?) = api.retryOtp(body)
    /**
     * The names cross: verifyOtp calls api.verifyUser, while verifyUser below calls
     * api.verifyUserCall.
     */
    override fun verifyOtp(body: JsonObject?) = api.verifyUser(body)
    override fun registerUser(body: JsonObject?) = api.registerUser(body)
    override fun verifyUser(body: JsonObject?) = api.verifyUserCall(body)
    /**
     * The guest token is kept in the user file, so clearUserSession removes it too.
     */
    override fun getGuestToken(): String? = user.getString("guest_token", null)
    override fun setGuestToken(token: String?) = putString(user, "guest_token", token)
    /**
     * Reads the fcm_token key that setFcmToken writes.
     */
    override fun getDeviceToken(): String? = user.getString("fcm_token", null)
    override fun deregisterDevice(token: String?, body: JsonObject?) = api.removeUserDeviceCall(token, body)
    /**
     * Both tokens are removed only when the given token is the one stored. A token from an earlier
     * session leaves the current pair alone. A null token matches only when no token is stored,
     * and then removing the absent keys changes nothing.
     */
    override fun removeAccessToken(token: String?) {
        if (token == getAccessToken()) user.edit().remove("access_token").remove("refresh_token").apply()
    }
    /**
     * Null when no organization JSON is stored.
     */
    override fun getTotalStudents(): String? = getOrganizationDetailsJson()?.let {
        Gson().fromJson(it, co.valmera.app.data.model.login_signup_otp.OrganizationDetails::class.java)?.totalStudents }
    override fun guestLogin(body: JsonObject) = api.login(body)
    /**
     * The phone number or e-mail is stored under last_login_identifier, which
     * getLastLoginIdentifier reads back.
     */
    override fun saveMobileNumber(numberOrEmail: String?) = putString(user, "last_login_identifier", numberOrEmail)
    override fun getLastLoginIdentifier(): String? = user.getString("last_login_identifier", null)
    // leaderboard, posters, Zoom link, grading, install referrer

    private fun miscApi(): co.valmera.app.data.network.MiscApi = api.clients().getRetrofit().create(co.valmera.app.data.network.MiscApi::class.java)
    /**
     * Gives an empty string, not null, when no token is stored.
     */
    override fun getToken(): String = accessToken.orEmpty()
    /**
     * Pairs with getOrgSettingsJson through the org_settings key in cache.
     */
    override fun saveOrgSettings(json: String?) = putString(cache, "org_settings", json)
    /**
     * Reorders the arguments for api: limit and offset go before batchTestId, which is sent as
     * text, and batchIds is wrapped in brackets. For example, 12 and "3,5" are sent as "12" and
     * "[3,5]". Nulls stay null.
     */
    override fun getLeaderboard(token: String?, testId: Int, batchTestId: Int?, batchIds: String?, limit: Int, offset: Int) =
            api.getLeaderboard(token, testId, limit, offset, batchTestId?.toString(), batchIds?.let { "[$it]" })
    override fun getPosters(token: String?) = api.getMarketingCollateral(token)
    override fun postZoomLink(token: String?, body: JsonObject) = api.updateZoomProfile(token, body)
    override fun getGrades(token: String?) = api.getGradeStats(token)
    override fun updateGrades(token: String?, body: JsonObject) = api.updateGradeSettings(token, body)
    /**
     * Builds a new MiscApi from the main Retrofit client on every call.
     */
    override fun updateUtm(token: String?, body: JsonObject) = miscApi().updateUtm(token, body)

    /**
     * Read from cache; no method of this class writes youtube_html.
     */
    override fun getYoutubeHtml(): String? = cache.getString("youtube_html", null)
    override fun sendYoutubeAnalytics(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.batchApi().sendYoutubeAnalytics(token, body)

    // batch resources

    override fun getResources(token: String?, batchCode: String?, tags: String?, limit: Int, offset: Int, sortBy: String?, search: String?): Observable<ResourceItemModel> =
            api.getBatchResourceItems(token, batchCode, tags, limit, offset, sortBy, search)
    /**
     * Differs from getResources by endpoint and by the extra studentId, which may be null.
     */
    override fun getResourcesForStudent(token: String?, batchCode: String?, tags: String?, limit: Int, offset: Int, sortBy: String?, search: String?, studentId: Int?): Observable<ResourceItemModel> =
            api.getBatchResources(token, batchCode, tags, limit, offset, sortBy, search, studentId)
    override fun getFreeResourcesAllV2(token: String?, batchCode: String?, parentFolderId: Int, tags: String?, search: String?, sortBy: String?, limit: Int, offset: Int): Observable<FreeResourceV2ApiModel> =
            api.batchApi().getBatchFreeResources(token, batchCode, parentFolderId, tags, search, sortBy, limit, offset)
    override fun getSharedResourcesAllV2(token: String?, batchCode: String?, parentFolderId: Int, tags: String?, search: String?, limit: Int, offset: Int): Observable<FreeResourceV2ApiModel> =
            api.batchApi().getBatchVideoResources(token, batchCode, parentFolderId, tags, search, limit, offset)
    override fun getSharedFreeResourcesV2(token: String?, parentFolderId: Int, tags: String?, search: String?, sortBy: String?, limit: Int, offset: Int): Observable<FreeResourceV2ApiModel> =
            api.batchApi().getFreeResources(token, parentFolderId, tags, search, sortBy, limit, offset)
    override fun deleteFoldersV2(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.batchApi().deleteVideoFolders(token, body)
    override fun deleteFolders(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.batchApi().deleteFolders(token, body)
    /**
     * The request sent is deleteBatchResources with the caller's body.
     */
    override fun updateResourceTagV2(token: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> =
            api.batchApi().deleteBatchResources(token, batchCode, body)
    override fun deleteSharedResources(token: String?, body: JsonObject?): Observable<BaseResponseModel> = api.batchApi().deleteVideos(token, body)
    override fun deleteResource(token: String?, batchCode: String?, resourceId: Int): Observable<BaseResponseModel> = api.batchApi().deleteBatchVideo(token, batchCode, resourceId)
    override fun hideResources(token: String?, batchCode: String?, resourceId: Int, body: JsonObject?): Observable<BaseResponseModel> =
            api.batchApi().updateBatchVideo(token, batchCode, resourceId, body)
    override fun getTagsV2(token: String?, isDefault: Int, batchCode: String?, batchFreeResource: Int?): Observable<TagsListModel> =
            api.batchApi().getTags(token, isDefault, batchCode, batchFreeResource)

    /**
     * tags, search and sortBy go as null, so only the folder and paging narrow the result.
     */
    override fun getFreeResources(token: String?, parentFolderId: Int?, limit: Int, offset: Int) =
            api.getFreeResources(token, parentFolderId, null, null, null, limit, offset)
    override fun getSignUps(token: String?, newStudents: Int?, limit: Int?, offset: Int?, search: String?, signedUp: Int?) =
            api.getSignUps(token, newStudents, limit, offset, search, signedUp)
    override fun postMultipleBatchAppDownloads(token: String?, body: JsonObject?): Observable<BaseResponseModel> =
            api.postMultipleBatchAppDownloads(token, body)!!.map { it ?: BaseResponseModel() }
    override fun fetchReferCard(body: JsonObject?, cacheKey: String?) = api.fetchReferCard(body, cacheKey)
    /**
     * These read the keys the setters near the top write in the user file, with 0 when unset.
     */
    override fun getSmsSetting(): Int = user.getInt("sms_setting", 0)
    override fun getEmailSetting(): Int = user.getInt("email_setting", 0)
    override fun getNotificationSetting(): Int = user.getInt("notification_setting", 0)
    override fun updateUserSettings(token: String?, body: JsonObject?) = api.updateUserSettings(token, body)
    override fun getStudentHomeworks(token: String?, batchId: Int, limit: Int, offset: Int, search: String?, studentId: Int?) =
            api.getStudentHomeworks(token, batchId, limit, offset, search, studentId)
    override fun getStudentHomeworkDetailById(token: String?, homeworkId: Int, studentId: Int?) = api.getStudentHomeworkDetailById(token, homeworkId, studentId)
    override fun completeHomework(token: String?, homeworkId: Int, body: JsonObject?) = api.completeHomework(token, homeworkId, body)
    override fun getCounsellingDetails(token: String?, limit: Int, offset: Int) = api.getCounsellingDetails(token, limit, offset)
    /**
     * Only limit, offset and search are given. The ten other filter slots go as null, one of them
     * between offset and search.
     */
    override fun getEnquiries(token: String?, limit: Int?, offset: Int?, search: String?) =
            api.getEnquiries(token, limit, offset, null, search, null, null, null, null, null, null, null, null, null)
    override fun getEnquiryHistory(token: String?, enquiryId: Int, limit: Int?, page: Int?, tutorId: Int?) = api.getEnquiryHistory(token, enquiryId, limit, page, tutorId)
    override fun createEnquiry(token: String?, body: JsonObject?, tutorId: Int?) = api.createEnquiry(token, body, tutorId)
    override fun getEnquirySources(token: String?) = api.getEnquirySources(token)
    override fun getEnquirySubjects(token: String?) = api.getEnquirySubjects(token)
    override fun searchStudent(token: String?, body: JsonObject?) = api.searchStudent(token, body)
    override fun updateStudentParent(token: String?, body: JsonObject?) = api.updateStudentParent(token, body)
    override fun getUserDetails(token: String?) = api.getUserDetails(token)
    /**
     * Read from a string resource through the application context, not from storage, so clearing
     * preferences never changes it.
     */
    override fun getOrgCode(): String = co.valmera.app.ValmeraApplication.context.getString(co.valmera.edut.R.string.valmera_org_code)
    /**
     * Sends the selected child's id only when the stored user type equals the parent role's value.
     * Every other type, including an unset -1, sends null. orgCode and orgId are not part of the
     * request.
     */
    override fun getBatchDetail(orgCode: String?, batchCode: String?, orgId: Int?) =
            api.getBatchOverviewForStudent(accessToken, batchCode, if (userType == AppConstants.UserRole.PARENT.value) selectedChildId else null)
    override fun getBatchTabsOrderSettings(orgCode: String?, batchCode: String?) = api.getBatchTabsOrder(accessToken, batchCode)


    // live classes
    override fun getLiveClassesBefore(token: String?, type: Int?, entityId: Int?) = api.getLiveClassesBefore(token, type, entityId)
    override fun getLiveSessionDetails(token: String?, sessionId: Int?) = api.getLiveSessionDetails(token, sessionId)
    override fun getExistingLiveSession(token: String?, sessionId: Int?) = api.getExistingLiveSession(token, sessionId)
    override fun createLiveSession(token: String?, body: JsonObject?) = api.createLiveSession(token, body)
    override fun updateLiveSession(token: String?, body: JsonObject?) = api.updateLiveSession(token, body)
    override fun createOpenViduLiveSession(token: String?, body: JsonObject?) = api.createOpenViduLiveSession(token, body)
    /**
     * api.startLiveSession has two overloads. This one takes a body; getLiveSessionStatus below
     * uses the one that takes a session id.
     */
    override fun updateOpenViduLiveSession(token: String?, body: JsonObject?) = api.startLiveSession(token, body)
    override fun deleteLiveSessionById(token: String?, sessionId: Int) = api.deleteLiveSessionById(token, sessionId)
    override fun deleteLiveSession(token: String?, sessionId: Int?) = api.deleteLiveSession(token, sessionId)
    override fun getLiveCourseList(token: String?, selectedCourses: String?, sortOrder: Int?, limit: Int?, offset: Int?, search: String?) =
            api.getLiveCourseList(token, selectedCourses, sortOrder, limit, offset, search)
    /**
     * Starting goes to createScheduledLiveSession and joining to createStudentLiveSession.
     */
    override fun startLiveSession(token: String?, body: JsonObject?) = api.createScheduledLiveSession(token, body)
    override fun joinLiveSession(token: String?, body: JsonObject?) = api.createStudentLiveSession(token, body)
    override fun getLiveSessionStatus(token: String?, sessionId: Int): Observable<BaseResponseModel> = api.startLiveSession(token, sessionId)!!.map { it ?: BaseResponseModel() }
    override fun endLiveSession(token: String?, sessionId: Int, tutorOffline: Int?) = api.endLiveSession(token, sessionId, tutorOffline)
    override fun getBatchStudents(token: String?, batchCode: String?, isActive: Int?, type: String?, limit: Int, offset: Int, search: String?) =
            api.getBatchStudents(token, batchCode, isActive, type, limit, offset, search)
    override fun getProfileTabs(token: String?, userId: Int) = api.getUserProfileTabs(token, userId)
    override fun endLiveClass(token: String?, sessionId: Int, tutorOffline: Int?) = api.endLiveClass(token, sessionId, tutorOffline)
    /**
     * Builds a new LiveSessionApi from the main Retrofit client each time. after is sent as given.
     */
    private fun liveSessionApi() = api.clients().getRetrofit().create(co.valmera.app.data.network.LiveSessionApi::class.java)
    override fun getLiveSessionEvents(token: String?, sessionId: String, after: Int) = liveSessionApi().getEvents(token, sessionId, after)
    override fun sendLiveSessionEvent(token: String?, sessionId: String, body: JsonObject) = liveSessionApi().sendEvent(token, sessionId, body)
    override fun getHomeworks(token: String?, batchId: Int, limit: Int, offset: Int, search: String?) =
            api.getHomeworks(token, batchId, limit, offset, search)
    override fun getBatchAnnouncements(token: String?, batchCode: String?, limit: Int, offset: Int, search: String?) =
            api.getBatchAnnouncements(token, batchCode, limit, offset, search)
    override fun getAttendanceForBatch(token: String?, batchId: Int, date: String?) = api.getAttendanceForBatch(token, batchId, date, null)
    override fun markAttendance(token: String?, batchId: Int, body: JsonObject?) = api.markAttendance(token, batchId, body)
    // ApiServiceImpl hands its arguments on in ApiService's order: type, entityId, search, limit, offset
    override fun getLiveClassListing(token: String?, type: Int, entityId: Int, limit: Int, offset: Int) =
            api.getLiveClassListing(token, type, entityId, null, limit, offset)
    override fun getAnnouncementBatches(token: String?) = api.getChatBatches(token, 1)
    /**
     * fromCallable runs the blocking execute() only when subscribed, on the subscriber's
     * scheduler. A missing body makes the !! throw inside the callable, which ends the stream with
     * an error.
     */
    override fun createBatchAnnouncement(token: String?, batchCode: String?, body: JsonObject?): Observable<co.valmera.app.data.model.notices.history.NoticeHistoryModel> =
            Observable.fromCallable { api.createBatchAnnouncement(token, batchCode, body).execute().body()!! }
    // ApiServiceImpl hands its arguments on in ApiService's order: batchCode, announcementId
    override fun deleteBatchAnnouncement(token: String?, batchCode: String?, announcementId: Int) =
            api.deleteBatchAnnouncement(token, batchCode, announcementId)
    override fun updateBatchDetails(token: String?, batchCode: String?, body: JsonObject?) = api.updateBatchDetails(token, batchCode, body)
    override fun addStudentsToBatch(token: String?, batchCode: String?, body: JsonObject?) = api.addStudentsToBatch(token, batchCode, body)
    override fun createBatch(token: String?, body: JsonObject?, fromBatchCode: String?) = api.createBatch(token, body, fromBatchCode)
    // a batch's folder when a batch code is given, else one of the shared (free) resources
    override fun createFolder(token: String?, batchCode: String?, body: JsonObject?) =
            if (batchCode != null) api.createBatchVideoFolder(token, batchCode, body) else api.createVideoFolder(token, body)
    /**
     * The same batch-or-shared choice as createFolder, here also carrying the folder's id.
     */
    override fun renameFolder(token: String?, batchCode: String?, folderId: Int, body: JsonObject?) =
            if (batchCode != null) api.updateBatchVideoFolder(token, batchCode, folderId, body) else api.updateVideoFolder(token, folderId, body)
    override fun addVideo(token: String?, body: JsonObject?) = api.addVideo(token, body)
    override fun createHomework(token: String?, batchId: Int, body: JsonObject?) = api.createHomework(token, batchId, body)
    override fun getBatchesListing(token: String?, limit: Int, offset: Int, search: String?, sortBy: String?, studentId: Int?, isArchive: Int?) =
            api.getBatchesListing(token, limit, offset, search, sortBy, studentId, isArchive)
    override fun getTestInstructions(cmsToken: String?, testId: String?) = api.getTestInstructions(cmsToken, testId)
    override fun getBatchDetail(token: String?, batchCode: String?) = api.getBatchOverview(token, batchCode)
    override fun getTabsOrder(token: String?, batchCode: String?) = api.getBatchTabsOrder(token, batchCode)
    override fun getSurveyHash(token: String?, orgCode: String?, screen: String?, screenParam: String?) =
            api.getSurveyMonkeyHash(token, orgCode, screen, screenParam)
    /**
     * Each slot has its own key: slot 2 uses deeplink_hash_2. The keys sit in cache, so
     * clearCachedData removes every slot.
     */
    override fun getDeeplinkHash(slot: Int): String? = cache.getString("deeplink_hash_$slot", null)
    override fun saveDeeplinkHash(hash: String?, slot: Int) = putString(cache, "deeplink_hash_$slot", hash)
    override fun getBottomTabs(token: String?) = api.getBottomTabs(token)
    override fun checkBatch(token: String?, batchCode: String?) = api.checkBatch(token, batchCode)
    /**
     * The same parent-only child id as getBatchDetail. A null item is mapped to an empty
     * BaseResponseModel.
     */
    override fun requestStudentBatch(token: String?, batchCode: String?): Observable<BaseResponseModel> =
            api.requestStudentBatch(token, batchCode, if (userType == AppConstants.UserRole.PARENT.value) selectedChildId else null)!!.map { it ?: BaseResponseModel() }
    override fun getTutorDashboard(token: String?) = api.getTutorDashboard(token)
    /**
     * A parent sends the selected child; other user types send null.
     */
    override fun getStudentDashboard(token: String?) =
            api.getStudentDashboard(token, if (userType == AppConstants.UserRole.PARENT.value) selectedChildId else null)
    /**
     * The same parent rule as the dashboard, with the caller's date and paging; the trailing slots
     * are fixed.
     */
    override fun getTimetableEvents(token: String?, date: String?, limit: Int, offset: Int) =
            api.getTimetableEvents(token, date, if (userType == AppConstants.UserRole.PARENT.value) selectedChildId else null, limit, offset, null, null, 0)
    /**
     * The coach-mark count and date live in settings, so clearUserPreferences resets them. The
     * date reads as "" when unset, including after setCoachMarkShownDate(null) removes the key.
     */
    override fun getCoachMarkShownCount(): Int = settings.getInt("coach_mark_count", 0)
    override fun setCoachMarkShownCount(count: Int) = putInt(settings, "coach_mark_count", count)
    override fun getCoachMarkShownDate(): String = settings.getString("coach_mark_date", "") ?: ""
    override fun setCoachMarkShownDate(date: String?) = putString(settings, "coach_mark_date", date)
    override fun createUserLead(body: JsonObject?) = api.createLead(body)

    /**
     * Builds a new StoreApi from the main Retrofit client on every call.
     */
    private fun storeApi() = api.clients().getRetrofit().create(co.valmera.app.data.network.StoreApi::class.java)
    /**
     * Despite the name, this looks up tabs by courseId. getBatchTabOrder below looks them up by
     * batch code.
     */
    override fun getBatchTabs(token: String?, courseId: Int) = api.getCourseTabOrder(token, courseId)
    override fun getBatchTabOrder(token: String?, batchCode: String?) = api.getBatchTabsOrder(token, batchCode)
    override fun updateCourseStatus(token: String?, body: JsonObject?) = api.publishCourse(token, body)
    override fun markFeatured(token: String?, body: JsonObject?) = api.updateCourseFeature(token, body)
    override fun deleteCourse(token: String?, courseId: Int) = api.deleteCourse(token, courseId)
    override fun updateSharedPermissions(token: String?, courseId: Int, body: JsonObject?) = storeApi().updateSharedPermissions(token, courseId, body)
    /**
     * The same endpoint as getOverview, with the caller's token and storeEvent in the slot where
     * getOverview puts isPublished.
     */
    override fun fetchOverview(token: String?, courseId: Int, storeEvent: Boolean) = api.getCourseOverview(token, courseId, storeEvent)
    override fun fetchCourseCoupons(body: JsonObject?) = api.getCourseCoupons(body)
    override fun getCourseCoupons(body: JsonObject?) = api.getCourseCoupons(body)
    /**
     * requireNotNull turns a null item into an IllegalArgumentException error. placeOrder and
     * applyCoupon send this same request.
     */
    override fun createCart(token: String?, body: JsonObject?): Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> = api.addCourseToCart(token, body)!!.map { requireNotNull(it) }
    override fun placeOrder(token: String?, body: JsonObject?) = createCart(token, body)
    override fun applyCoupon(token: String?, body: JsonObject?) = createCart(token, body)
    override fun purchaseCourse(token: String?, body: JsonObject?) = storeApi().purchaseCourse(token, body)
    /**
     * Sends the same request as purchaseCourse.
     */
    override fun verifyPayment(token: String?, body: JsonObject?) = purchaseCourse(token, body)
    override fun getCourseBundles(token: String?, courseId: String?) = api.getBundleRecommendations(token, courseId)
    override fun getCourseDetail(token: String?, courseId: Int) = api.getCourseDetail(token, courseId)
    override fun getCategoryListing(token: String?, categoryId: Int) = api.getCategoryDeeplink(token, categoryId)
    override fun getBatchContent(token: String?, folderId: Int?, limit: Int, offset: Int, courseId: Int?, freeContent: Int?) =
            api.getBatchContent(token, folderId, limit, offset, null, courseId, freeContent)
    override fun getCourseUpdates(token: String?, courseId: Int) = api.getCourseUpdates(token, courseId)
    /**
     * Builds a new States from the two saved keys on every call. When nothing was saved, key stays
     * null and name becomes "".
     */
    override fun getOverviewStates() = co.valmera.app.data.model.videostore.overview.GetOverviewModel.States().apply {
        key = settings.getString("default_state_key", null)
        name = settings.getString("default_state_name", null) ?: ""
    }
    /**
     * One apply writes both keys together. saveSelectedState calls this, so the selected and
     * default state share the same two keys.
     */
    override fun saveDefaultState(key: String?, name: String?) = settings.edit().putString("default_state_key", key).putString("default_state_name", name).apply()
    override fun saveSelectedState(key: String?, name: String?) = saveDefaultState(key, name)
    override fun getSelectedBatch() = getUserType()
}
