/*
 * Declares the one contract the app's screens use to read and write everything they need, both
 * values kept on the device and calls to the server. Stored session, user, org, flag and cache
 * values come back synchronously through plain getters and setters. Most server calls return an
 * RxJava Observable of a response model, and a few return a retrofit Call or Response that the
 * caller runs itself off the main thread. Most calls take the stored access token as an explicit
 * token argument, while some take only an org id or a JSON body. Paged lists take limit and
 * offset. A few default methods give existing members a second name, so an implementation needs to
 * supply only the originals.
 */
package co.valmera.app.data;

import co.valmera.app.data.db.offlinePlayer.OfflineContent;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameIdModel;
import co.valmera.app.data.model.batch.batchtiming.BatchTimingModel;
import co.valmera.app.data.model.freeresources.TagsListModel;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItemModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.BatchTestModel;
import co.valmera.app.data.model.homework.AssignmentStudentModel;
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.model.batch.list.BatchListModel;
import co.valmera.app.data.model.credit.CreditInfoModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.jwplayer.JWVideoData;
import co.valmera.app.data.model.videostore.content.ContentBaseModel;
import co.valmera.app.data.model.chat.CreateConversationResponse;
import co.valmera.app.data.model.chatV2.CategoryPostResponseModel;
import co.valmera.app.data.model.chatV2.CategoryResponseModel;
import co.valmera.app.data.model.chatV2.ChatUsersResponseModel;
import co.valmera.app.data.model.chatV2.ConversationMessagesResponse;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel;
import co.valmera.app.data.model.chatV2.ReportAbusiveChat;
import co.valmera.app.data.model.chatV2.ReportConversationModel;
import co.valmera.app.data.model.chatV2.filters.FiltersData;
import co.valmera.app.data.model.jwplayer.SubscriberUpdateResponse;
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel;
import co.valmera.app.data.model.sms.SmsDetailsModel;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.notifications.NotificationRecipientsModel;
import co.valmera.app.data.model.notifications.NotificationResponseModel;
import co.valmera.app.data.model.notifications.landing.LandingScreenBaseResponseModel;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel;
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.valmera.app.data.model.safetynet.DeviceAttestationResponse;
import co.valmera.app.data.model.safetynet.SafetynetData;
import co.valmera.app.data.model.signups.AllStudentsResponse;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import co.valmera.app.data.model.sms.SmsCountModel;
import co.valmera.app.data.model.util.BlockedPackagesResponseModel;
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel;
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesResponseModel;
import co.valmera.app.data.model.videostore.overview.GetOverviewModel;
import co.valmera.app.data.model.videostore.categories.GetCategoriesModel;
import co.valmera.app.ui.tutor.feemanagement.records.FeeRecordResponse;
import co.valmera.app.data.model.tests.student.StudentTestStatsModelv2;
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel;
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import co.valmera.app.data.model.videostore.course.CourseListModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponAmountValidationModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailsData;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.StudentListResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import retrofit2.Response;

/**
 * The app's one door to its data: the server's API and what is stored on the device.
 */
public interface DataManager {

    // session and user

    String getAccessToken();

    /** The same token as getAccessToken. */
    String getAuthToken();

    /**
     * Whatever is set here is also what getUserHash returns, since that default method delegates
     * straight to getAccessToken.
     */
    void setAccessToken(String token);

    /**
     * Kept apart from the access token, so replacing one does not change the other.
     */
    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    void setTokenExpiryTime(long tokenExpiryTime);

    /**
     * The getter returns a bare int while setLoginMode takes an AppConstants.LoginMode, so callers
     * compare the stored value as an int rather than as the enum.
     */
    int getLoginMode();

    /**
     * Takes the enum rather than the int that getLoginMode hands back.
     */
    void setLoginMode(AppConstants.LoginMode mode);

    /**
     * A primitive int, so "no user" cannot be null and has to be some int value chosen by the
     * implementation.
     */
    int getUserId();

    void setUserId(int userId);

    String getUserName();

    void setUserName(String name);

    String getUserEmail();

    void setUserEmail(String email);

    String getUserMobile();

    void setUserMobile(String mobile);

    void setUserImageUrl(String imageUrl);

    void setUserDob(String dob);

    void setUserBio(String bio);

    /**
     * getLoggedInUserType delegates here, and getSelectedBatch is documented as the same value, so
     * a change to how this is stored reaches all three.
     */
    int getUserType();

    void setUserType(int type);

    /**
     * Pairs with getSmsSetting. Like the email and notification settings, it is an int rather than
     * a boolean.
     */
    void setSmsSetting(int sms);

    void setEmailSetting(int emails);

    void setNotificationSetting(int notifications);

    void setStudentId(int studentId);

    /**
     * Takes the parents as one raw JSON string, so callers serialize and parse it themselves.
     */
    void setParentsJson(String parentsJson);

    void setTutorId(int tutorId);

    void setPremiumExpiry(String premiumExpiry);

    void setPremiumStatus(int premiumStatus);

    String getPremiumType();

    void setPremiumType(String premiumType);

    void setUpgradeToProJson(String upgradeToProJson);

    void setParentId(int parentId);

    /**
     * Raw JSON of the parent's children. The id picked from it is kept separately through
     * setSelectedChildId.
     */
    String getChildrenJson();

    void setChildrenJson(String childrenJson);

    /**
     * Returns a primitive int, unlike the boxed studentId that several server calls accept.
     */
    int getSelectedChildId();

    void setSelectedChildId(int childId);

    void setGuestId(int guestId);

    /**
     * Kept separately from the tutor id that setTutorId stores, so each is read and written
     * through its own pair.
     */
    int getCaretakerTutorId();

    void setCaretakerTutorId(int tutorId);

    /**
     * A float. Callers that turn it into money amounts do their own rounding.
     */
    float getTax();

    void setTax(float tax);

    String getSavedData();

    /** Forgets the user's own preferences. */
    void clearUserPreferences();

    /** Forgets the logged-in user: tokens, ids and profile. */
    void clearUserSession();

    /** Forgets what was cached from the server. */
    void clearCachedData();

    // org

    String getOrganizationDetailsJson();

    /**
     * Stores the raw JSON that getOrganizationDetailsJson returns. getOrganizationId and
     * getTotalStudents are documented as reading these saved details, so a different JSON shape
     * also changes what they return.
     */
    void setOrganizationDetailsJson(String json);

    /**
     * Raw JSON. The cached copy has its own getter, getCachedOrgSettingsJson, and saveOrgSettings
     * writes a settings JSON string.
     */
    String getOrgSettingsJson();

    /**
     * Like the other org switches below, it takes an int rather than a boolean.
     */
    void setContentStoreFeature(int enabled);

    void setStoreEnabled(int enabled);

    void setGroupStudyEnabled(int enabled);

    void setYoutubeKey(String youtubeKey);

    void setWatermarkActive(int active);

    void setWebSocketEnabled(int enabled);

    /**
     * Returns an ArrayList, so callers can add to the list in place. Whether that changes the
     * stored copy depends on the implementation.
     */
    ArrayList<HelpVideoData> getHelpVideos();

    void setHelpVideos(ArrayList<HelpVideoData> helpVideos);

    // settings and flags

    boolean isSettingEnabled(String key);

    /**
     * One of three boolean readers keyed by a String. Which stored keys each one reads is not
     * fixed by this signature.
     */
    boolean isSettingOn(String key);

    boolean isFeatureOn(String key);

    /**
     * Values go in as Strings, so numbers and booleans are converted by the caller before saving.
     */
    void saveSetting(String key, String value);

    /**
     * These five getters take no key, so the stored value each one returns is fixed by the
     * implementation. Each one gives back a bare int.
     */
    int getStoredCount();

    int getStoredMode();

    int getStoredId();

    int getStoredStatus();

    int getStoredValue();

    boolean isOnboarded();

    /**
     * A boolean setter with no key argument, unlike saveSetting.
     */
    void setFlagEnabled(boolean enabled);

    // push

    String getPreviousFcmToken();

    /**
     * Kept apart from the current token set through setFcmToken, so both values are available at
     * once.
     */
    void setPreviousFcmToken(String token);

    void setFcmToken(String token);

    /**
     * Boolean state with its own setter. It is independent of the token strings, so changing a
     * token does not reset it through this interface.
     */
    boolean isFcmTokenSent();

    void setFcmTokenSent(boolean sent);

    /**
     * A second boolean with its own setter, kept apart from the sent flag.
     */
    boolean isFcmTokenChecked();

    void setFcmTokenChecked(boolean checked);

    // device checks

    String getPendingAttestation();

    /**
     * Stores a JSON string that getPendingAttestation returns later, so an attestation can be held
     * on the device between the two server calls below.
     */
    void savePendingAttestation(String json);

    /** Blocking: call it off the main thread. */
    Response<DeviceAttestationResponse> getAttestation(String token, String deviceId);

    /** Blocking: call it off the main thread. */
    Response<DeviceAttestationResponse> submitAttestation(String token, SafetynetData data);

    // offline downloads

    OfflineContent getDownloadByUri(String uri);

    /**
     * Returns a boxed Integer, so a caller that unboxes it has to handle null. The download is
     * keyed by its uri, as in getDownloadByUri.
     */
    Integer updateDownloadStatus(String uri, int status, String timeStamp, long bytesDownloaded);

    /** Keeps a video's record for its download (replacing the record of the same content). */
    void saveDownload(OfflineContent content);

    // server calls

    /** The org's login settings. */
    Observable<OrgSettingsResponse> getOrgSettings(String countryCode, String timeZone, int orgId, String orgCode);

    /**
     * Takes only the event body and no token. sendTrackingEvent forwards to this method unchanged.
     */
    Observable<BaseResponseModel> sendEvent(JsonObject event);

    /**
     * Has no token argument, unlike most calls after it, and returns an AuthTokenModel rather than
     * a plain base response.
     */
    Observable<AuthTokenModel> refreshAccessToken(JsonObject body);

    Observable<BaseResponseModel> sendDeviceToken(String token, JsonObject body);

    /**
     * Returns OrgDetailsResponse. Its stored JSON form is read back through
     * getOrganizationDetailsJson.
     */
    Observable<OrgDetailsResponse> getOrgDetails(String token);

    /**
     * tutorId is boxed, so callers may pass null; what the server does with null is not fixed
     * here.
     */
    Observable<FeeSettingsModel> getFeeSettings(String token, Integer tutorId);

    Observable<CreateLeadResponse> createLead(String token, JsonObject body);

    Observable<BlockedPackagesResponseModel> getBlockedPackages(String token);

    // batch details

    /** The signed-in tutor's id. */
    int getTutorId();

    /**
     * day is a bare int. Like batchId, it cannot be null.
     */
    Observable<BatchTimingModel> getBatchTimings(String token, int batchId, int day);

    Observable<BaseResponseModel> deleteClass(String token, int classId);

    /**
     * Identifies the batch by its int id, while getBatchFaculties next takes the String batch
     * code. The two identifiers are different arguments and cannot be used in place of each other.
     */
    Observable<NameIdModel> getBatchSubjects(String token, int courseId, int batchId);

    /**
     * Returns NameIdModel, the same model as getBatchSubjects, so both feed the same kind of
     * name/id picker.
     */
    Observable<NameIdModel> getBatchFaculties(String token, String batchCode, int filter);

    Observable<BaseResponseModel> addBatchClass(String token, JsonObject body);

    Observable<BaseResponseModel> updateBatchClass(String token, JsonObject body);

    /**
     * Overloaded at the later getBatchStudents, which adds an Integer isActive. The lists have six
     * and seven arguments, so a call always resolves by argument count.
     */
    Observable<StudentListModel> getBatchStudents(String token, String batchCode, String type, int limit, int offset, String search);

    /** Accepts every pending join request of the batch. */
    Observable<BaseResponseModel> acceptAllRequests(String token, String batchCode);

    /**
     * Pages by limit and offset like the batch list, but keys on courseId instead of a batch code.
     */
    Observable<StudentListModel> getCourseStudents(String token, int courseId, int limit, int offset, String search);


    /**
     * Keyed by org id and batch code instead of a token. getBatchTabsOrderSettings, getTabsOrder
     * and getBatchTabOrder return the same model from other keys.
     */
    Observable<BatchTabsOrderSettings> getBatchTabsOrder(int orgId, String batchCode);

    /**
     * The body comes before batchCode here, the reverse of the orgId-then-batchCode order of
     * getBatchTabsOrder.
     */
    Observable<BaseResponseModel> saveBatchTabs(int orgId, JsonObject body, String batchCode);

    /**
     * isActive is a primitive int here, while the later getBatchStudents overload takes it boxed.
     */
    Observable<StudentListModel> getStudentsByBatch(String token, String batchCode, int isActive, String type, int limit, int offset, String search);

    /**
     * status is a plain String filter passed along with the search and paging arguments.
     */
    Observable<AssignmentStudentModel> getHomeworkStudents(String token, int homeworkId, int limit, int offset, String search, String status);

    Observable<BaseResponseModel> approveHomework(String token, int homeworkId, JsonObject body);

    /** The student a parent account is looking at (-1 when none). */
    int getSelectedStudentId();

    /**
     * studentId is boxed so it can be null, but getSelectedStudentId reports no student as -1. A
     * caller that passes that int straight through sends -1, not null.
     */
    Observable<BatchTestModel> getBatchTests(String token, String batchCode, Integer studentId, String search, int limit, int offset);

    /**
     * Takes the batch test id as an int, the id that the getBatchTests results belong to.
     */
    Observable<TestLinkModel> getTestLink(String token, int batchTestId);
    // coupons (GraphQL: each body holds a query or mutation and its variables)

    Observable<CouponStudentBaseModel> getCouponStudents(JsonObject body);

    /**
     * Despite the generic name, the answer is typed as StudentListResponse, so only queries whose
     * results fit that model are useful here.
     */
    Observable<StudentListResponse> graphQlQuery(JsonObject body);

    /**
     * The answer is typed as CouponBaseModel, the same as getCouponByCode. Like every coupon call
     * here, it takes no token.
     */
    Observable<CouponBaseModel> graphQlMutation(JsonObject body);

    Observable<CouponBaseModel> getCouponByCode(JsonObject body);

    /**
     * Takes the same kind of GraphQL body as the other coupon calls but maps the answer to a
     * validation model.
     */
    Observable<CouponAmountValidationModel> getCouponAmountValidation(JsonObject body);

    Observable<CouponListingBaseModel> getCouponsList(JsonObject body);

    Observable<CouponDetailsData> getCouponDetails(JsonObject body);

    Observable<CouponHistoryBaseModel> getCouponHistory(JsonObject body);

    Observable<CouponRedemptionBaseModel> fetchCouponRedemptions(JsonObject body);

    /**
     * This call and the four update calls below all return CouponActionResponse, so callers handle
     * their results the same way.
     */
    Observable<CouponActionResponse> deleteCoupon(JsonObject body);

    Observable<CouponActionResponse> updateCouponStatus(JsonObject body);

    Observable<CouponActionResponse> updateCouponMinimumCartValue(JsonObject body);

    Observable<CouponActionResponse> updateCouponTotalLimit(JsonObject body);

    Observable<CouponActionResponse> updateCouponUserLimit(JsonObject body);

    /** The filters a screen offers. */
    Observable<GenericFiltersModel> getGenericFilters(String token, String screenName);

    /** The filters a screen offers for a tab category. */
    Observable<GenericFiltersModel> getGenericFilters(String token, String screenName, Integer tabCategoryId);

    /**
     * Filters and sort go in as HashMaps of String pairs, so each key and value is passed along as
     * text.
     */
    Observable<CourseListModel> getCourses(String token, int offset, int limit, String search, HashMap<String, String> filters, HashMap<String, String> sort);
    // video progress

    /** Sends a subscriber's activity on a course video (a view with its watch time, or a count). */
    Observable<SubscriberUpdateResponse> updateSubscriber(int userId, JsonObject body);

    /** The last view activity kept on the device (JSON of a SubscriberData), or null. */
    String getSubscriberData();

    /**
     * Stores the JSON and its synced state together. The setter below changes only the state once
     * the data has been sent.
     */
    void saveSubscriberData(String json, boolean synced);

    boolean isSubscriberDataSynced();

    /**
     * Flips only the flag, leaving the saved JSON as it is.
     */
    void setSubscriberDataSynced(boolean synced);

    /** The views left of a video: kept on its downloaded record, if any, and sent. */
    void updateVideo(String videoId, String timeStamp, int videoCountAvailable);

    /** The watch time (ms) left of a video and where it stopped: kept and sent. */
    void updateVideoContentDetails(String videoId, String timeStamp, long videoDurationAvailable, long lastSeek);

    /** Where a video stopped (ms): kept and sent. */
    void updateBookMark(String videoId, String timeStamp, long lastSeek);

    // course videos

    /** A JW Player video's details (its url) by its key. */
    Observable<JWVideoData> getVideoData(int userId, String videoKey);

    /** A video's limits and what is left of them, from the server; null when it can't be had. Blocking. */
    ContentBaseModel getVideoContent(String videoId);

    /** Marks a video favourite (YES) or not (NO): sent to the server. */
    void setContentFavourite(String videoId, String timeStamp, int favourite);

    // offline videos

    /** The downloaded videos' records (an ArrayList). */
    Observable<List<OfflineContent>> getOfflineVideos();

    /** Marks a downloaded video as played or changed at timeStamp, synced (YES) or not (NO). */
    void updateOfflineVideo(String id, String timeStamp, int synced);

    /**
     * Returns void, so the caller gets no signal of completion or failure from this call.
     */
    void deleteOfflineVideo(String id);
    // course store

    Observable<FacultyAddedResponseModel> addFacultyCoowners(String token, int courseId, JsonObject body);

    /** A course's overview; the call carries the user's token. */
    Observable<GetOverviewModel> getOverview(int orgId, int courseId, boolean isPublished);

    /**
     * Keyed by org id rather than a token, like getOverview.
     */
    Observable<BaseResponseModel> updateCourse(int orgId, JsonObject body);

    /** The store's categories, or (query "[id]") one category's sub-categories. */
    Observable<GetCategoriesModel> getCategories(int orgId, String query);

    /**
     * Overloads getCategories by the first argument's type: an int org id there, a String token
     * here.
     */
    Observable<GetCategoriesModel> getCategories(String token, String query);

    /**
     * Returns NameIdModel, so the caller gets the new sub-category's name and id in the shared
     * shape.
     */
    Observable<NameIdModel> createSubCategory(String token, JsonObject body);

    /** A student's attempts of a course's test (the logged-in student when studentId is null). */
    Observable<StudentTestStatsModelv2> getTestStats(String token, int courseId, String batchTestId, int contentId, Integer studentId);

    /** Sends a course's recommendation (title, message, studentIds, sendSMS). */
    Observable<BaseResponseModel> recommendCourse(String token, JsonObject body);

    /** One page of the students a course can be recommended to; the call carries the user's token. */
    Observable<RecommendUserResponseModel> getReceiptFilterList(int orgId, int limit, int offset, int courseId, String search, java.util.Map<String, String> filters);

    /** A screen's filters; the call carries the user's token. */
    Observable<GenericFiltersModel> getContextWiseFilters(int orgId, String screenName, Integer tabCategoryId);
    // chat

    Observable<ConversationModelV2> getConversationList(String token, int limit, int offset, String search, Integer filterId);

    /**
     * lastMessageId is boxed, so null can be passed where there is no last message to page from.
     */
    Observable<ConversationMessagesResponse> getConversationMessages(String token, int conversationId, Integer lastMessageId);

    Observable<BaseResponseModel> sendMessage(String token, JsonObject body);

    /** The one-to-one conversation with the user, if there is one. */
    Observable<CreateConversationResponse> checkConversation(String token, int userId);

    /**
     * Returns the same model as checkConversation, so both paths hand the caller a conversation in
     * one shape.
     */
    Observable<CreateConversationResponse> createConversation(String token, JsonObject body);

    /**
     * Pages a conversation's participants with search, limit and offset.
     */
    Observable<ParticipantsResponseModel> getParticipantsList(String token, int conversationId, String search, int limit, int offset);

    /**
     * Like the participant and group calls after it, this one sends all its details in a
     * JsonObject body.
     */
    Observable<BaseResponseModel> removeParticipant(String token, JsonObject body);

    Observable<BaseResponseModel> updateConversationParticipants(String token, JsonObject body);

    Observable<BaseResponseModel> setParticipantReplyStatus(String token, JsonObject body);

    Observable<BaseResponseModel> updateGroupName(String token, JsonObject body);

    /**
     * The four filters are Strings, so lists of ids or types are passed already joined into text.
     * idleConversationId is a primitive int.
     */
    Observable<ChatUsersResponseModel> getUsers(String token, int idleConversationId, String search, String batchIds, String courseIds,
                                                String appDownloads, String userTypes, int limit, int offset);

    /**
     * limit and offset are boxed here, unlike most paged calls, so null can be sent for them.
     */
    Observable<FiltersData> getChatFilters(String token, String type, String search, Integer limit, Integer offset);

    Observable<ReportConversationModel> getReportConversationMeta(String token);

    /**
     * Takes a typed ReportAbusiveChat object instead of a JsonObject body.
     */
    Observable<BaseResponseModel> reportConversation(String token, ReportAbusiveChat report);

    /** The chat categories under the parent ids ("[3,7]"; "[]" for the top level). */
    Observable<CategoryResponseModel> getCategoryPosts(String token, String parentIds);

    /**
     * Returns CategoryPostResponseModel, a different model from the CategoryResponseModel that
     * getCategoryPosts returns.
     */
    Observable<CategoryPostResponseModel> saveCategory(String token, JsonObject body);

    /** How many users the broadcast being written goes to, as the recipient picker counted them. */
    int fetchParticipantCount();

    /**
     * Stores a plain int that fetchParticipantCount reads back synchronously. Despite its name,
     * fetchParticipantCount has no server call in its signature.
     */
    void setParticipantCount(int count);
    /** A signed URL to upload one file to. Blocking when executed: call it off the main thread. */
    retrofit2.Call<co.valmera.app.data.model.s3Upload.UploadResponseModel> uploadAttachment(String token, JsonObject payload);
    // SMS and live-stream recharge

    Observable<SmsDetailsModel> getSmsRechargeDetails(String token);

    /**
     * The live-stream counterpart of getSmsRechargeDetails, with its own response model.
     */
    Observable<LiveStreamResponseModel> getLiveRechargeDetails(String token);

    Observable<BaseResponseModel> rechargeSms(String token, JsonObject body);

    /**
     * Takes the same token-plus-body pair as rechargeSms.
     */
    Observable<BaseResponseModel> rechargeLiveVideo(String token, JsonObject body);

    // notifications

    Observable<NotificationRecipientsModel> getNotificationRecipients(String token, String type);

    /**
     * Takes only the token. The landing data comes back as LandingScreenBaseResponseModel.
     */
    Observable<LandingScreenBaseResponseModel> getLandingData(String token);

    /** SMS units the message in body takes, and what they cost. */
    Observable<SmsCountModel> getSmsCount(String token, JsonObject body);

    /**
     * Creation takes only a body. Editing takes the notification id separately from the body.
     */
    Observable<BaseResponseModel> createNotification(String token, JsonObject body);

    Observable<BaseResponseModel> editNotification(String token, int notificationId, JsonObject body);

    /**
     * studentId is boxed, so null can be sent. type is a String filter.
     */
    Observable<NotificationResponseModel> getNotifications(String token, int limit, int offset, String type, Integer studentId);

    /**
     * Marks one notification by its int id. markAllAsRead needs only the token.
     */
    Observable<BaseResponseModel> markAsRead(String token, int notificationId);

    Observable<BaseResponseModel> markAllAsRead(String token);

    Observable<BaseResponseModel> deleteNotification(String token, int notificationId);
    // EzCredit

    Observable<CreditInfoModel> getCreditInfo(String token);

    /**
     * Takes only the token, like getCreditInfo.
     */
    Observable<EzCreditSchemesResponse> getEzCreditSchemes(String token);

    // fees

    Observable<BatchListModel> getBatchListDetails(String token);

    /** Students of the batches whose ids batchIds lists, comma-separated. */
    Observable<AllStudentsResponse> getAllStudents(String token, Integer limit, Integer offset, String search, String batchIds);

    /**
     * The paid, unpaid and upcoming summaries share one argument list. batchIds is comma-separated
     * as in getAllStudents, and tutorId is boxed and may be null.
     */
    Observable<PaidSummaryModel> getPaidFeeSummary(String token, String search, String startDate, String endDate, Integer tutorId, String batchIds);

    Observable<UnpaidSummaryModel> getUnpaidFeeSummary(String token, String search, String startDate, String endDate, Integer tutorId, String batchIds);

    Observable<UpcomingSummaryModel> getUpcomingFeeSummary(String token, String search, String startDate, String endDate, Integer tutorId, String batchIds);

    /**
     * type chooses the kind of transaction. The rest matches the summary calls plus limit and
     * offset paging.
     */
    Observable<FeeTransactionModel> getFeeTransactions(String token, String type, String search, int limit, int offset,
                                                       String startDate, String endDate, Integer tutorId, String batchIds);

    /**
     * tutorId comes after the body and is boxed.
     */
    Observable<FeeRecordResponse> createFeeRecord(String token, JsonObject body, Integer tutorId);

    /**
     * The only call here that takes a JsonElement, so the body may be a JSON array as well as an
     * object.
     */
    Observable<BaseResponseModel> recordFeePayment(String token, JsonElement body, Integer tutorId);

    /** The logged-in user's org (0 before login). */
    int getOrgId();

    /**
     * One of three org-id getters with different "none" values: getOrgId gives 0 before login, and
     * getOrganizationId gives -1 when nothing is saved. What this one returns then is not stated.
     */
    int getCurrentOrgId();

    /** One filter's options (typeId), or a screen's filters; the call carries the user's token. */
    Observable<GenericFiltersModel> getFilters(int orgId, Integer typeId, String search, Integer offset, Integer limit, String screenName, Integer tabCategoryId);

    /**
     * Deletes by the String batch code, while archiveBatches takes batch ids in its body.
     */
    Observable<BaseResponseModel> deleteBatch(String token, String batchCode);

    /** Closes (archives) batches, or opens them again: {"batchIds": [...], "isArchive": 1 or 0}. */
    Observable<co.valmera.app.data.model.batchV2.ArchiveBatchesResponse> archiveBatches(String token, JsonObject body);

    /**
     * Pages the course's co-owners with limit, offset and search.
     */
    Observable<AllFacultiesResponseModel> getFacultyCoowners(String token, int courseId, int limit, int offset, String search);

    /**
     * courseId is boxed here, while getFacultyCoowners takes it as a primitive int.
     */
    Observable<BaseResponseModel> updateCourseCoowner(String token, Integer courseId, JsonObject body);

    // profiles

    Observable<co.valmera.app.data.model.studentprofile.TabsResponseModel> getTabs(String token, int userId);

    /**
     * Like the tab calls after it, it takes the profile's userId and the tab's tabCategoryId.
     */
    Observable<co.valmera.app.data.model.studentprofile.info.InfoResponseModel> getUserInfo(String token, int userId, int tabCategoryId);

    Observable<co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel> getPaymentsTab(String token, int userId, int tabCategoryId);

    /** body: {"imageUrl": url}; an empty url removes the picture. */
    Observable<BaseResponseModel> updateProfilePicture(String token, JsonObject body, int userId);

    /**
     * isActive is a primitive int, the same form that getStudentsByBatch takes.
     */
    Observable<BaseResponseModel> updateStudentStatus(String token, int studentId, int isActive);

    /**
     * userId is a String here, while the profile calls take an int, so callers convert it.
     */
    Observable<BaseResponseModel> deleteStudent(String token, String userId);

    /** The fields of userId's profile that body's studentDetails lists; callerId is the logged-in user. */
    Observable<BaseResponseModel> updateFields(int callerId, int userId, JsonObject body);

    /**
     * studentId follows the body, and the result is a ProfileMessageModel rather than the base
     * response.
     */
    Observable<co.valmera.app.data.model.studentprofile.ProfileMessageModel> addParent(String token, JsonObject body, int studentId);

    Observable<co.valmera.app.data.model.studentprofile.ProfileMessageModel> editProfile(String token, JsonObject body);

    /** Signed URLs to upload files to. Blocking when executed: call it off the main thread. */
    retrofit2.Call<co.valmera.app.data.model.s3Upload.UploadResponseModel> getSignedUploadUrls(String token, JsonObject payload);

    /** The logged-in user's picture. */
    String getProfilePicUrl();

    /**
     * Pairs with getProfilePicUrl and is separate from setUserImageUrl. Code that wants
     * getProfilePicUrl to change has to call this setter.
     */
    void setProfilePicUrl(String url);

    Observable<co.valmera.app.data.model.studentprofile.TabListResponseDataModel<co.valmera.app.data.model.studentprofile.batch.BatchProgressModel>> getBatchProgressTabs(String token, int userId, int tabCategoryId);

    Observable<co.valmera.app.data.model.studentprofile.course.CoursesTabResponse> getCoursesTab(String token, int userId, int tabCategoryId);

    /**
     * subTabId selects a sub-tab inside the performance tab category.
     */
    Observable<co.valmera.app.data.model.studentprofile.performance.PerformanceResponseModel> getPerformanceData(String token, int userId, int tabCategoryId, int subTabId);

    Observable<co.valmera.app.data.model.studentprofile.TabListResponseDataModel<co.valmera.app.data.model.studentprofile.Assignment.AssignmentModel>> getUserProfileAssignments(String token, int userId, int tabCategoryId);

    // tests

    /** The org of the logged-in user, from its saved details; -1 when none is saved. */
    int getOrganizationId();

    /** A page of the org's students; filter is a batch code. */
    Observable<co.valmera.app.data.model.studentlist.OrgStudentListModel> getStudentList(int orgId, String filter, int studentsWise, String batchStatus, int limit, int offset, String search);

    /**
     * Keyed by batch code, like the other batch settings and tab calls.
     */
    Observable<co.valmera.app.data.model.batch.settings.BatchSettingsModel> getBatchSettings(String token, String batchCode);


    /** The chapters of a subject. */
    Observable<co.valmera.app.data.model.base.NameIdModel> getChapters(String token, int subjectId, int batchId);

    /**
     * Topics come back as TopicsModel, unlike the NameIdModel that getChapters returns.
     */
    Observable<co.valmera.app.data.model.tests.TopicsModel> getTopics(String token, int chapterId, int batchId);

    Observable<co.valmera.app.data.model.tests.CreateTestOkModel> createBatchTest(String token, JsonObject body);

    /**
     * Returns its own response model, separate from createBatchTest's CreateTestOkModel.
     */
    Observable<co.valmera.app.data.model.tests.practiceTest.CreatedPracticeTestResponse> createPracticeTest(String token, JsonObject body);

    /** A batch's name and, with subjectName, a subject it teaches. */
    Observable<BaseResponseModel> updateBatch(String token, String batchCode, JsonObject body);

    // login (OTP, registration, guest session)

    String getCachedOrgSettingsJson();

    /**
     * Takes the same four arguments as getOrgSettings but delivers the result as LiveData wrapping
     * an ApiResponse instead of an Observable.
     */
    androidx.lifecycle.LiveData<co.valmera.app.data.network.retrofit.ApiResponse<OrgSettingsResponse>> getOrgSettingsLiveData(String countryCode, String timeZone, int orgId, String orgCode);

    /**
     * The OTP calls take only a body because they run before any token exists.
     */
    Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp> sendOtp(JsonObject body);

    Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp> retryOtp(JsonObject body);

    /**
     * Returns a raw JsonObject, so callers read its fields by name instead of through a model.
     */
    Observable<JsonObject> verifyOtp(JsonObject body);

    Observable<JsonObject> registerUser(JsonObject body);

    /**
     * A retrofit Call runs only once, whether executed or enqueued. Running the same request again
     * needs clone().
     */
    retrofit2.Call<JsonObject> verifyUser(JsonObject body);

    String getGuestToken();

    /**
     * Kept apart from the access token, so a guest session and a logged-in session are stored
     * separately.
     */
    void setGuestToken(String token);

    String getDeviceToken();

    /**
     * A retrofit Call, like verifyUser. It takes the token explicitly, while getDeviceToken
     * supplies the stored device token.
     */
    retrofit2.Call<BaseResponseModel> deregisterDevice(String token, JsonObject body);

    /** Forgets the stored session if it is still this token. */
    void removeAccessToken(String token);

    /** The org's student count, as its saved details give it. */
    String getTotalStudents();

    /**
     * Like the OTP calls, it takes only a body and returns raw JSON.
     */
    Observable<JsonObject> guestLogin(JsonObject body);

    /** The number (or e-mail) an OTP was last sent to at login. */
    void saveMobileNumber(String numberOrEmail);

    /**
     * Reads back what saveMobileNumber stored, whether a number or an e-mail.
     */
    String getLastLoginIdentifier();
    // leaderboard, posters, Zoom link, grading, install referrer

    /** The user's access token, as the web pages get it. */
    String getToken();

    /**
     * Takes raw JSON, the same form that the settings getters return.
     */
    void saveOrgSettings(String json);

    /** One page of a test's ranks (batchTestId: one batch's; batchIds: those batches, comma-separated). */
    Observable<co.valmera.app.data.model.leaderboard.LeaderboardResponse> getLeaderboard(String token, int testId, Integer batchTestId,
                                                                                         String batchIds, int limit, int offset);

    /**
     * Takes only the token.
     */
    Observable<co.valmera.app.ui.tutor.grow.GrowResponseModel> getPosters(String token);

    Observable<BaseResponseModel> postZoomLink(String token, JsonObject body);

    Observable<co.valmera.app.data.model.gradingSetting.GradeResponse> getGrades(String token);

    /**
     * The body replaces the grades that getGrades returns.
     */
    Observable<BaseResponseModel> updateGrades(String token, JsonObject body);

    /**
     * Sends a token and a body, like the other update calls.
     */
    Observable<BaseResponseModel> updateUtm(String token, JsonObject body);

    /** The page the YouTube player runs in, when the org has one (else null). */
    String getYoutubeHtml();

    /**
     * A plain token-plus-body call alongside getYoutubeHtml.
     */
    Observable<BaseResponseModel> sendYoutubeAnalytics(String token, JsonObject body);

    // batch resources

    Observable<ResourceItemModel> getResources(String token, String batchCode, String tags, int limit, int offset, String sortBy, String search);

    /**
     * The same arguments as getResources plus a boxed studentId, which getSelectedStudentId's -1
     * does not turn into null.
     */
    Observable<ResourceItemModel> getResourcesForStudent(String token, String batchCode, String tags, int limit, int offset, String sortBy, String search, Integer studentId);

    /**
     * The order differs from getResources: tags, search, sortBy, then limit and offset. All three
     * text arguments are Strings, so swapping them still compiles.
     */
    Observable<FreeResourceV2ApiModel> getFreeResourcesAllV2(String token, String batchCode, int parentFolderId, String tags, String search, String sortBy, int limit, int offset);

    /**
     * Has no sortBy argument, unlike the all-free-resources call above.
     */
    Observable<FreeResourceV2ApiModel> getSharedResourcesAllV2(String token, String batchCode, int parentFolderId, String tags, String search, int limit, int offset);

    /**
     * Has no batchCode, so it lists shared free resources by folder alone.
     */
    Observable<FreeResourceV2ApiModel> getSharedFreeResourcesV2(String token, int parentFolderId, String tags, String search, String sortBy, int limit, int offset);

    Observable<BaseResponseModel> deleteFoldersV2(String token, JsonObject body);

    /**
     * Takes the same token-plus-body pair as deleteFoldersV2. Only the method name decides which
     * one is called.
     */
    Observable<BaseResponseModel> deleteFolders(String token, JsonObject body);

    /** Takes the folders of the body out of the batch. */
    Observable<BaseResponseModel> updateResourceTagV2(String token, String batchCode, JsonObject body);

    Observable<BaseResponseModel> deleteSharedResources(String token, JsonObject body);

    /**
     * Identifies the resource by the batch code and an int id. hideResources adds a body to the
     * same pair.
     */
    Observable<BaseResponseModel> deleteResource(String token, String batchCode, int resourceId);

    Observable<BaseResponseModel> hideResources(String token, String batchCode, int resourceId, JsonObject body);

    /**
     * isDefault is a primitive int, while batchFreeResource is boxed and may be null.
     */
    Observable<TagsListModel> getTagsV2(String token, int isDefault, String batchCode, Integer batchFreeResource);

    // router's other screens: free material, app downloads, refer, settings, homework, counselling, enquiries, link student

    Observable<co.valmera.app.data.model.resources.FreeResourceV2ApiModel> getFreeResources(String token, Integer parentFolderId, int limit, int offset);

    /**
     * Every filter and paging argument is boxed, so any of them may be null.
     */
    Observable<co.valmera.app.data.model.signups.SignUpsModel> getSignUps(String token, Integer newStudents, Integer limit, Integer offset, String search, Integer signedUp);

    Observable<BaseResponseModel> postMultipleBatchAppDownloads(String token, JsonObject body);

    /**
     * cacheKey is passed next to the body and no token is taken.
     */
    Observable<co.valmera.app.data.model.dynamiccards.ShareCard.ShareCardBaseResponseModel> fetchReferCard(JsonObject body, String cacheKey);

    /**
     * Reads back what setSmsSetting stored. The email and notification getters pair with their
     * setters the same way.
     */
    int getSmsSetting();

    int getEmailSetting();

    int getNotificationSetting();

    Observable<BaseResponseModel> updateUserSettings(String token, JsonObject body);

    /**
     * Takes the batch as an int id and a boxed studentId, unlike getHomeworks, which has no
     * student argument.
     */
    Observable<co.valmera.app.data.model.homework.HomeworkListModel> getStudentHomeworks(String token, int batchId, int limit, int offset, String search, Integer studentId);

    Observable<co.valmera.app.data.model.homework.AssignmentStudentDetailModel> getStudentHomeworkDetailById(String token, int homeworkId, Integer studentId);

    Observable<BaseResponseModel> completeHomework(String token, int homeworkId, JsonObject body);

    Observable<co.valmera.app.data.model.counselling.CounsellingModel> getCounsellingDetails(String token, int limit, int offset);

    Observable<co.valmera.app.data.model.enquiry.EnquiryListModel> getEnquiries(String token, Integer limit, Integer offset, String search);

    /**
     * Pages by page rather than offset, unlike the other paged calls, so callers pass a page
     * number here.
     */
    Observable<co.valmera.app.data.model.enquiry.EnquiryHistoryList> getEnquiryHistory(String token, int enquiryId, Integer limit, Integer page, Integer tutorId);

    Observable<BaseResponseModel> createEnquiry(String token, JsonObject body, Integer tutorId);

    /**
     * Sources and subjects both come back as GetTutorResponse.
     */
    Observable<co.valmera.app.data.model.enquiry.GetTutorResponse> getEnquirySources(String token);

    Observable<co.valmera.app.data.model.enquiry.GetTutorResponse> getEnquirySubjects(String token);

    Observable<co.valmera.app.data.model.parent.searchstudent.SearchStudentModel> searchStudent(String token, JsonObject body);

    Observable<BaseResponseModel> updateStudentParent(String token, JsonObject body);

    /** The signed-in user's details, as the login answers them (a parent's children). */
    Observable<JsonObject> getUserDetails(String token);

    /** The app's org code (valmera_org_code). */
    String getOrgCode();

    /** A batch as its student (or the parent's selected child) sees it. */
    Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>> getBatchDetail(String orgCode, String batchCode, Integer orgId);

    /**
     * Keyed by org code and batch code instead of a token.
     */
    Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabsOrderSettings(String orgCode, String batchCode);

    // live classes

    /** The org's live minutes (what is allotted, left, and how many students may join). */
    Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> getLiveClassesBefore(String token, Integer type, Integer entityId);

    /**
     * The live session calls take a boxed Integer sessionId here. deleteLiveSessionById and
     * endLiveSession take the id as a primitive int.
     */
    Observable<co.valmera.app.data.model.liveClasses.GetLiveSessionDetailsResponse> getLiveSessionDetails(String token, Integer sessionId);

    Observable<co.valmera.app.data.model.openvidu.models.getExistingSession.GetExistingSessionResponseModel> getExistingLiveSession(String token, Integer sessionId);

    /**
     * Create and update return the same model, so callers read both results the same way.
     */
    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> createLiveSession(String token, JsonObject body);

    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> updateLiveSession(String token, JsonObject body);

    /**
     * The OpenVidu create and update calls share one response model, separate from the other
     * live-session model.
     */
    Observable<co.valmera.app.data.model.openvidu.createSessionRM.CreateOVLiveSessionResponseModel> createOpenViduLiveSession(String token, JsonObject body);

    Observable<co.valmera.app.data.model.openvidu.createSessionRM.CreateOVLiveSessionResponseModel> updateOpenViduLiveSession(String token, JsonObject body);

    /**
     * A separate name from deleteLiveSession, which takes a boxed Integer, so the two never clash
     * as overloads.
     */
    Observable<BaseResponseModel> deleteLiveSessionById(String token, int sessionId);

    Observable<BaseResponseModel> deleteLiveSession(String token, Integer sessionId);

    /**
     * selectedCourses is a single String, and sortOrder, limit and offset are boxed and may be
     * null.
     */
    Observable<co.valmera.app.data.model.liveClasses.courseList.CourseListResponseModel> getLiveCourseList(String token, String selectedCourses, Integer sortOrder, Integer limit, Integer offset, String search);

    /** The tutor starts a scheduled session (its Agora channel and tokens come back). */
    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> startLiveSession(String token, JsonObject body);

    /** A student joins a running session. */
    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> joinLiveSession(String token, JsonObject body);

    /**
     * Takes an int sessionId, while getLiveSessionEvents and sendLiveSessionEvent take it as a
     * String.
     */
    Observable<BaseResponseModel> getLiveSessionStatus(String token, int sessionId);

    /**
     * Takes the same arguments as endLiveClass but returns SessionEndResponseModel. tutorOffline
     * is boxed and may be null.
     */
    Observable<co.valmera.app.data.model.liveClasses.SessionEndResponseModel> endLiveSession(String token, int sessionId, Integer tutorOffline);

    /**
     * Overloads the earlier getBatchStudents with a boxed isActive. The extra argument keeps the
     * two apart.
     */
    Observable<co.valmera.app.data.model.studentlist.StudentListModel> getBatchStudents(String token, String batchCode, Integer isActive, String type, int limit, int offset, String search);


    /**
     * Has the same argument shape and result as getTabs, under another name.
     */
    Observable<co.valmera.app.data.model.studentprofile.TabsResponseModel> getProfileTabs(String token, int userId);

    Observable<co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel> endLiveClass(String token, int sessionId, Integer tutorOffline);

    /** What happened in a running live session after the event numbered after. */
    Observable<co.valmera.app.data.model.liveClasses.LiveSessionEventsModel> getLiveSessionEvents(String token, String sessionId, int after);

    /** Something the user does in a running live session: a message, a hand, a mic, a reaction. */
    Observable<BaseResponseModel> sendLiveSessionEvent(String token, String sessionId, JsonObject body);
    Observable<co.valmera.app.data.model.homework.HomeworkListModel> getHomeworks(String token, int batchId, int limit, int offset, String search);

    Observable<co.valmera.app.data.model.notices.history.NoticeHistoryModel> getBatchAnnouncements(String token, String batchCode, int limit, int offset, String search);

    /**
     * date is a String; its format is not fixed by this signature.
     */
    Observable<co.valmera.app.data.model.attendance.GetAttendanceModel> getAttendanceForBatch(String token, int batchId, String date);

    Observable<BaseResponseModel> markAttendance(String token, int batchId, JsonObject body);

    /**
     * type and entityId are primitive ints here, while getLiveClassesBefore takes them boxed.
     */
    Observable<co.valmera.app.data.model.liveClasses.LiveClassListingResponseModel> getLiveClassListing(String token, int type, int entityId, int limit, int offset);

    Observable<co.valmera.app.data.model.batch.list.GetBatchesModel> getAnnouncementBatches(String token);

    /**
     * Returns NoticeHistoryModel, the model getBatchAnnouncements lists, rather than a base
     * response.
     */
    Observable<co.valmera.app.data.model.notices.history.NoticeHistoryModel> createBatchAnnouncement(String token, String batchCode, JsonObject body);

    Observable<BaseResponseModel> deleteBatchAnnouncement(String token, String batchCode, int announcementId);

    Observable<BaseResponseModel> updateBatchDetails(String token, String batchCode, JsonObject body);

    /**
     * Returns AddStudentErrorModel, so the caller reads the outcome of adding the students from
     * that model.
     */
    Observable<co.valmera.app.data.model.student.AddStudentErrorModel> addStudentsToBatch(String token, String batchCode, JsonObject body);

    /**
     * fromBatchCode is a separate String argument next to the body.
     */
    Observable<BaseResponseModel> createBatch(String token, JsonObject body, String fromBatchCode);

    Observable<BaseResponseModel> createFolder(String token, String batchCode, JsonObject body);

    /**
     * Identifies the folder by an int id in the path, while the new name travels in the body.
     */
    Observable<BaseResponseModel> renameFolder(String token, String batchCode, int folderId, JsonObject body);

    Observable<co.valmera.app.data.model.resources.AddBatchVideoResponseModel> addVideo(String token, JsonObject body);

    Observable<co.valmera.app.data.model.homework.CreateHomeworkResponseModel> createHomework(String token, int batchId, JsonObject body);

    /** The logged-in user's type (UserRole), under the name the notification landing reads. */
    default int getLoggedInUserType() {
        // Delegates, so it always returns exactly what getUserType returns. Overriding getUserType
        // changes this too.
        return getUserType();
    }

    /** A tracking event (a notification's click) to the tracker, as sendEvent sends it. */
    default Observable<BaseResponseModel> sendTrackingEvent(JsonObject body) {
        // Forwards the body unchanged. An implementation overriding sendEvent changes tracking
        // events as well.
        return sendEvent(body);
    }

    /** The hash a deeplink's {hash} is replaced by: the session's access token, as the login sets it. */
    default String getUserHash() {
        // Delegates to getAccessToken, so the hash changes whenever setAccessToken stores a new
        // token.
        return getAccessToken();
    }
    /** A page of the tutor's batches: search text, sort key, archived (1) or active (0). */
    Observable<co.valmera.app.data.model.batchV2.BatchesListingModel> getBatchesListing(String token, int limit, int offset, String search, String sortBy, Integer studentId, Integer isArchive);

    /** A CMS test's instructions, with the CMS access token of its test link. */
    Observable<co.valmera.app.data.model.cms.test.TestInstructionsResponse> getTestInstructions(String cmsToken, String testId);

    /** The tutor's view of a batch. */
    Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>> getBatchDetail(String token, String batchCode);

    /** The order and switches of a batch's tabs. */
    Observable<BatchTabsOrderSettings> getTabsOrder(String token, String batchCode);

    /** What the org asks of a screen (a survey or a deeplink), for the screen's parameter. */
    Observable<co.valmera.app.data.model.common.SurveyMonkey.SurveyMonkeyHash> getSurveyHash(String token, String orgCode, String screen, String screenParam);

    /** The hash of the org's deeplink last opened from a screen's slot. */
    String getDeeplinkHash(int slot);

    /**
     * The hash comes before the slot. The getter takes only the slot, so each slot keeps its own
     * last value.
     */
    void saveDeeplinkHash(String hash, int slot);

    /** The home's bottom tabs and toolbar buttons the org gives. */
    Observable<co.valmera.app.data.model.tabs.BottomTabsResponse> getBottomTabs(String token);

    /** Whether a batch code names a batch the user may open (an HTTP error when not). */
    Observable<JsonObject> checkBatch(String token, String batchCode);

    /** A student's (or a parent's child's) request to join the batch of a code. */
    Observable<BaseResponseModel> requestStudentBatch(String token, String batchCode);

    /**
     * The tutor and student dashboards each take only the token and return their own model.
     */
    Observable<co.valmera.app.data.model.tutordashboard.TutorDashboardModel> getTutorDashboard(String token);

    Observable<co.valmera.app.data.model.student.dashboard.StudentDashboardModel> getStudentDashboard(String token);

    /** A day's classes and events ("yyyy-MM-dd"), paged. */
    Observable<co.valmera.app.data.model.timetable.TimetableEventModel> getTimetableEvents(String token, String date, int limit, int offset);

    /** How many times, and on which day ("dd/MM/yyyy"), the toolbar's coach mark was shown. */
    int getCoachMarkShownCount();

    /**
     * Stored apart from the date setter, so updating one leaves the other as it was.
     */
    void setCoachMarkShownCount(int count);

    String getCoachMarkShownDate();

    /**
     * Takes the date as a String, stored as given.
     */
    void setCoachMarkShownDate(String date);

    /** A lead: the user's interest the router's CREATE_LEAD and EXECUTE_QUERY send (users/leads). */
    Observable<BaseResponseModel> createUserLead(JsonObject body);

    // the course store's page, cart and purchase

    Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabs(String token, int courseId);

    /**
     * Keyed by batch code, while getBatchTabs is keyed by an int course id. Both return
     * BatchTabsOrderSettings.
     */
    Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabOrder(String token, String batchCode);

    Observable<co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel> updateCourseStatus(String token, JsonObject body);

    /**
     * Sends a token and a body, like updateCourseStatus.
     */
    Observable<BaseResponseModel> markFeatured(String token, JsonObject body);

    Observable<BaseResponseModel> deleteCourse(String token, int courseId);

    Observable<BaseResponseModel> updateSharedPermissions(String token, int courseId, JsonObject body);

    /**
     * Takes a token and a storeEvent flag, while getOverview takes an org id and an isPublished
     * flag. Both return GetOverviewModel.
     */
    Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel> fetchOverview(String token, int courseId, boolean storeEvent);

    Observable<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> fetchCourseCoupons(JsonObject body);

    /**
     * Has the same shape and result as fetchCourseCoupons. Neither takes a token.
     */
    Observable<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> getCourseCoupons(JsonObject body);

    /**
     * The cart calls share CartResponseModel, so creating a cart, applying a coupon and placing an
     * order are all read the same way.
     */
    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> createCart(String token, JsonObject body);

    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> placeOrder(String token, JsonObject body);

    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> applyCoupon(String token, JsonObject body);

    Observable<BaseResponseModel> purchaseCourse(String token, JsonObject body);

    Observable<BaseResponseModel> verifyPayment(String token, JsonObject body);

    /**
     * courseId is a String here, while getCourseDetail takes an int, so callers convert it.
     */
    Observable<co.valmera.app.data.model.bundlerecommendation.BaseBundleModel> getCourseBundles(String token, String courseId);

    Observable<co.valmera.app.data.model.videostore.course.GetCourseDetailModel> getCourseDetail(String token, int courseId);

    Observable<co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel> getCategoryListing(String token, int categoryId);

    /**
     * folderId, courseId and freeContent are boxed and may be null. limit and offset are primitive
     * ints.
     */
    Observable<co.valmera.app.data.model.videostore.content.GetBatchContentModel> getBatchContent(String token, Integer folderId, int limit, int offset, Integer courseId, Integer freeContent);

    Observable<co.valmera.app.data.model.videostore.contentupdates.GetCourseUpdatesModel> getCourseUpdates(String token, int courseId);

    /** The state a buyer keeps as the default for the next purchases. */
    co.valmera.app.data.model.videostore.overview.GetOverviewModel.States getOverviewStates();

    /**
     * Stores a key and name pair. saveSelectedState takes the same pair under a different name.
     */
    void saveDefaultState(String key, String name);

    void saveSelectedState(String key, String name);

    /** The user's picked batch role (the same as the user's type). */
    int getSelectedBatch();

    /** The deeplink hash kept in a slot (getDeeplinkHash under the name the course page calls). */
    default String getLastDeeplinkHash(int slot) {
        // Delegates, so it always returns what getDeeplinkHash stores for the same slot.
        return getDeeplinkHash(slot);
    }
}
