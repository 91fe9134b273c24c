/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each abstract method maps to one
 * request: its annotation sets the HTTP method and path, an x-access-token (or x-cms-access-token)
 * header argument carries auth, and @Path, @Query, @QueryMap, @Field and @Body arguments fill in
 * IDs, filters, paging and payloads. Retrofit turns each call into an OkHttp request and returns
 * the decoded reply as an RxJava 2 Observable, a Call, a LiveData of ApiResponse or, for the
 * suspend methods, a Response, so each of these return types needs a matching call adapter on the
 * Retrofit instance. Paths that begin with "/" resolve from the host root, while the others are
 * appended to the base URL's own path. Many methods share one path, most of all /cams/graph-api,
 * and differ only in the body sent and the model the reply is decoded into.
 */
package co.valmera.app.data.network

import androidx.lifecycle.LiveData

import co.valmera.app.data.model.attendance.GetAttendanceModel
import co.valmera.app.data.model.attendance.StudentAttendanceModel
import co.valmera.app.data.model.base.AddCoownerResponseV2
import co.valmera.app.data.model.base.AuthTokenModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.base.NameIdModel
import co.valmera.app.data.model.base.NameIdModelV1
import co.valmera.app.data.model.batch.batchtiming.BatchTimingModel
import co.valmera.app.data.model.batch.list.BatchBaseListModel
import co.valmera.app.data.model.batch.list.BatchDetailResponseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.BatchListModel
import co.valmera.app.data.model.batch.list.GetBatchesModel
import co.valmera.app.data.model.batch.list.TotalBatchesModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.batchV2.ArchiveBatchesResponse
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.bundlerecommendation.CartResponseModel
import co.valmera.app.data.model.caretaker.GetCaretakersModel
import co.valmera.app.data.model.caretaker.GetTutorsModel
import co.valmera.app.data.model.chat.ChatContactApiModel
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
import co.valmera.app.data.model.cms.solutions.TestSolutionResponse
import co.valmera.app.data.model.cms.submit.SubmitTestResponse
import co.valmera.app.data.model.cms.test.TestGetResponse
import co.valmera.app.data.model.cms.test.TestInstructionsResponse
import co.valmera.app.data.model.common.SurveyMonkey.SurveyMonkeyHash
import co.valmera.app.data.model.counselling.CounsellingModel
import co.valmera.app.data.model.credit.CreditInfoModel
import co.valmera.app.data.model.credit.CreditsModel
import co.valmera.app.data.model.dynamicStore.FetchStoreTabsResponseModel
import co.valmera.app.data.model.dynamiccards.ActionCarousel.ActionCarouselBaseResponseModel
import co.valmera.app.data.model.dynamiccards.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel
import co.valmera.app.data.model.dynamiccards.CarouselEvents.CarouselEventsBaseResponseModel
import co.valmera.app.data.model.dynamiccards.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel
import co.valmera.app.data.model.dynamiccards.ContentCarousel.ContentCarouselBaseResponseModel
import co.valmera.app.data.model.dynamiccards.Continue.ContinueBaseResponseModel
import co.valmera.app.data.model.dynamiccards.CourseListingCard.CourseListingCardBaseResponseModel
import co.valmera.app.data.model.dynamiccards.EmptyResource.EmptyResourceBaseResponseModel
import co.valmera.app.data.model.dynamiccards.Feedback.FeedbackBaseResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedBaseResponseModel
import co.valmera.app.data.model.dynamiccards.FocusContent.FocusContentBaseResponseModel
import co.valmera.app.data.model.dynamiccards.Info.InfoBaseResponseModel
import co.valmera.app.data.model.dynamiccards.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel
import co.valmera.app.data.model.dynamiccards.PaymentCarousel.PaymentCarouselBaseResponseModel
import co.valmera.app.data.model.dynamiccards.ShareCard.ShareCardBaseResponseModel
import co.valmera.app.data.model.dynamiccards.StaggeredText.StaggeredTextBaseResponseModel
import co.valmera.app.data.model.dynamiccards.StatsCard.StatsCardBaseResponseModel
import co.valmera.app.data.model.dynamiccards.TextList.TextListBaseResponseModel
import co.valmera.app.data.model.dynamiccards.cards.FetchCardsResponseModel
import co.valmera.app.data.model.dynamiccards.carouselFeaturedNew.CarouselCardNewResponse
import co.valmera.app.data.model.dynamiccards.coursefeedback.CourseFeedbackBaseResponseModel
import co.valmera.app.data.model.dynamiccards.ezcred.EzCredCardResposeModel
import co.valmera.app.data.model.dynamiccards.gamesListing.GamesCardResposeModel
import co.valmera.app.data.model.dynamiccards.inlineVideo.InlineVideoResponseModel
import co.valmera.app.data.model.dynamiccards.kycVideos.KycVideoCardResposeModel
import co.valmera.app.data.model.dynamiccards.liveClasses.LiveClassesMainResponseModel
import co.valmera.app.data.model.dynamiccards.onboarding.OnboardingProcessModel
import co.valmera.app.data.model.dynamiccards.safetynet.SafetyNetBaseResponseModel
import co.valmera.app.data.model.dynamiccards.statsTilesCards.StatsTilesResponseModel
import co.valmera.app.data.model.dynamiccards.webview.WebViewBaseResponseModel
import co.valmera.app.data.model.enquiry.EnquiryHistoryList
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel
import co.valmera.app.data.model.enquiry.EnquiryListModel
import co.valmera.app.data.model.enquiry.GetTutorResponse
import co.valmera.app.data.model.freeresources.FolderDetailModel
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.freeresources.NewAddedTagModel
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.gradingSetting.GradeResponse
import co.valmera.app.data.model.homework.AssignmentDetailModel
import co.valmera.app.data.model.homework.AssignmentStudentDetailModel
import co.valmera.app.data.model.homework.AssignmentStudentModel
import co.valmera.app.data.model.homework.CreateHomeworkResponseModel
import co.valmera.app.data.model.homework.HomeworkListModel
import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.SubscriberUpdateResponse
import co.valmera.app.data.model.leaderboard.LeaderboardResponse
import co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel
import co.valmera.app.data.model.liveClasses.GetLiveSessionDetailsResponse
import co.valmera.app.data.model.liveClasses.LiveClassListingResponseModel
import co.valmera.app.data.model.liveClasses.LiveDataResponseModel
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.liveClasses.SessionEndResponseModel
import co.valmera.app.data.model.liveClasses.courseList.CourseListResponseModel
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.notices.edit.NoticeHistoryEditModel
import co.valmera.app.data.model.notices.history.GetAnnouncementResponseModel
import co.valmera.app.data.model.notices.history.NoticeHistoryModel
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.data.model.notifications.landing.LandingScreenBaseResponseModel
import co.valmera.app.data.model.offline.OfflineActivityResponse
import co.valmera.app.data.model.openvidu.createSessionRM.CreateOVLiveSessionResponseModel
import co.valmera.app.data.model.openvidu.models.getExistingSession.GetExistingSessionResponseModel
import co.valmera.app.data.model.parent.searchstudent.SearchStudentModel
import co.valmera.app.data.model.payments.SendReminderModel
import co.valmera.app.data.model.payments.TutorBankDetailsModel
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse
import co.valmera.app.data.model.payments.feerecord.FeeRecordModel
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.data.model.payments.structure.FeeStructureModel
import co.valmera.app.data.model.payments.structure.FeeStructurePostModel
import co.valmera.app.data.model.payments.studentpayments.StudentSummaryModel
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel
import co.valmera.app.data.model.payments.transactions.PaidSummaryModel
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel
import co.valmera.app.data.model.payments.transactions.UpcomingSummaryModel
import co.valmera.app.data.model.resources.AddBatchVideoResponseModel
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel
import co.valmera.app.data.model.resources.ResourceItemModel
import co.valmera.app.data.model.resources.YoutubeItemModel
import co.valmera.app.data.model.s3Upload.UploadResponseModel
import co.valmera.app.data.model.s3Upload.UploadResponseModelProfile
import co.valmera.app.data.model.safetynet.DeviceAttestationResponse
import co.valmera.app.data.model.safetynet.SafetynetData
import co.valmera.app.data.model.signups.AllStudentsResponse
import co.valmera.app.data.model.signups.SignUpsModel
import co.valmera.app.data.model.sms.SmsCountModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.student.AddStudentErrorModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.model.student.dashboard.StudentBatchTestModel
import co.valmera.app.data.model.student.dashboard.StudentDashboardModel
import co.valmera.app.data.model.studentlist.StudentListModel
import co.valmera.app.data.model.studentlist.StudentsArrayModel
import co.valmera.app.data.model.studentprofile.Assignment.AssignmentModel
import co.valmera.app.data.model.studentprofile.TabListResponseDataModel
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.data.model.studentprofile.batch.BatchProgressModel
import co.valmera.app.data.model.studentprofile.course.CoursesTabResponse
import co.valmera.app.data.model.studentprofile.info.InfoResponseModel
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.valmera.app.data.model.studentprofile.performance.PerformanceResponseModel
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.tests.BatchTestModel
import co.valmera.app.data.model.tests.CreateTestOkModel
import co.valmera.app.data.model.tests.TopicsModel
import co.valmera.app.data.model.tests.practiceTest.CreatedPracticeTestResponse
import co.valmera.app.data.model.tests.stats.BatchStatsModel
import co.valmera.app.data.model.tests.student.StudentTestStatsModelv2
import co.valmera.app.data.model.timetable.TimetableEventModel
import co.valmera.app.data.model.tutorStudentdetails.StudentDetailsModel
import co.valmera.app.data.model.tutordashboard.AddFacultyContactsModel
import co.valmera.app.data.model.tutordashboard.TutorDashboardModel
import co.valmera.app.data.model.user.DeleteUserApiModel
import co.valmera.app.data.model.util.BlockedPackagesResponseModel
import co.valmera.app.data.model.videostore.categories.GetCategoriesModel
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.app.data.model.videostore.content.GetBatchContentModel
import co.valmera.app.data.model.videostore.contentupdates.GetCourseUpdatesModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.data.model.videostore.course.GetCourseDetailModel
import co.valmera.app.data.model.videostore.overview.CourseCouponApplyModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.LikeResponseModel
import co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.model.videostore.overview.live.UpcomingListResponseModel
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.data.model.videostore.storetabs.TabsListModel
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailsData
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.StudentListResponse
import co.valmera.app.ui.tutor.feemanagement.model.FeeResponseModel
import co.valmera.app.ui.tutor.feemanagement.records.FeeRecordResponse
import co.valmera.app.ui.tutor.grow.GrowResponseModel
import co.valmera.app.ui.tutor.grow.MarketingCollateralResponse
import co.valmera.app.data.network.retrofit.ApiResponse

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The interface which provides methods to get result of webservices
 */
interface ApiService {

    /**
     * Sends a JSON patch for one batch's requests, and the argument named orgId fills the
     * {batchCode} segment. Retrofit rejects a null path value when it builds the request, so orgId
     * must be non-null even though its type allows null. The static Content-Type header overrides
     * whatever media type the converter gives the body. The doubly nullable return type only
     * forces callers to use safe calls.
     */
    @Headers("Content-Type: application/json")
    @PATCH("batches/{batchCode}/requests")
    fun updateBatchRequests(@Header("x-access-token") token: String?, @Path("batchCode") orgId: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel?>?

    @GET("/v2/live/classes/list/videos")
    fun getLiveClassListing(
            @Header("x-access-token") token: String?, @Query(value = "type") type: Int?, @Query(value = "entityId") entityId: Int?,
            @Query(value = "search") search: String?, @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<LiveClassListingResponseModel>

    /**
     * Although it is a GET, it carries studentId and the isActive flag, taken from the status
     * argument, as query values, for example studentId=42&isActive=0. Both are non-null Ints, so
     * they are always in the URL. The leading slash anchors the route at the host root.
     */
    @GET("/v2/tutors/student/makeInactive")
    fun setStudentInactive(
            @Header("x-access-token") token: String?,
            @Query("studentId") studentId: Int,
            @Query("isActive") status: Int
    ): Observable<BaseResponseModel?>?

    @HTTP(method = "DELETE", path = "users/devices", hasBody = true)
    @Headers("Content-Type: application/json")
    fun removeUserDevice(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * gets basic details of student and batches student is enrolled in
     *
     * @param token auth token (x-access-token)
     */
    @GET("students/{studentId}/batches/{batchCode}/details")
    fun getStudentBatchDetails(
            @Header("x-access-token") token: String?, @Path("studentId") studentId: Int,
            @Path("batchCode") batchCode: String?
    ): Observable<StudentDetailsModel>

    /**
     * Lists batches through the v2 tutors route. When id is null, Retrofit leaves tutorId out of
     * the query string entirely, and the request then carries only the token header.
     */
    @GET("v2/tutors/batches")
    fun getBatches(
            @Header("x-access-token") token: String?,
            @Query("tutorId") id: Int?
    ): Observable<GetBatchesModel>

    /**
     * gets test link to be appeared.
     *
     * @param token auth token (x-access-token)
     */
    @GET("students/tests/{batchTestId}/appear")
    fun getTestLink(
            @Header("x-access-token") token: String?,
            @Path("batchTestId") batchTestId: Int
    ): Observable<TestLinkModel>

    /**
     * Pages with offset rather than page numbers. For the third page of 20 items a caller passes
     * limit=20 and offset=40. Both are non-null, so every request includes them.
     */
    @GET("credits")
    fun getCredits(
            @Header("x-access-token") token: String?, @Query(value = "limit") limit: Int, @Query(value = "offset") offset: Int
    ): Observable<CreditsModel>

    /**
     * Returns OTP response in case of signup and login
     */
    @Headers("Content-Type: application/json")
    @POST("v2/otp/generate")
    fun generateOtp(@Body body: JsonObject?): Observable<GenerateOtp>


    /**
     * Sends the same unauthenticated request as getOrgLoginSettings below, but it is adapted to
     * LiveData wrapping ApiResponse, which needs a call adapter that produces that type. All four
     * query values are non-null Kotlin types, so each is always sent. Because a GET has no body,
     * the declared Content-Type goes out as a plain request header.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/org/settings/login")
    fun getOrgLoginSettingsLiveData(
            @Query("appCountryCode") appCountryCode: String,
            @Query("appTimeZone") appTimeZone: String,
            @Query("orgId") orgId: Int,
            @Query("orgCode") orgCode: String
    ): LiveData<ApiResponse<OrgSettingsResponse>>


    /**
     * Observable form of the LiveData method above. The URL and query values are identical, so any
     * change to v2/org/settings/login affects both methods.
     */
    @Headers("Content-Type: application/json")
    @GET("v2/org/settings/login")
    fun getOrgLoginSettings(
            @Query("appCountryCode") appCountryCode: String,
            @Query("appTimeZone") appTimeZone: String,
            @Query("orgId") orgId: Int,
            @Query("orgCode") orgCode: String
    ): Observable<OrgSettingsResponse>


    /**
     * Returns if user exists or not
     */
    @Headers("Content-Type: application/json")
    @POST("v2/users/verify")
    fun verifyUser(@Body body: JsonObject?): Observable<JsonObject>

    /**
     * Same POST as verifyUser, but returned as a Call. The caller runs it once with execute() off
     * the main thread, or with enqueue(), and must clone() it to send it again. The reply stays a
     * raw JsonObject, so fields are read by key.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/users/verify")
    fun verifyUserCall(@Body body: JsonObject?): Call<JsonObject>

    /**
     * The path already holds conversationType=1, and Retrofit appends participantUserId after it,
     * giving for example ?conversationType=1&participantUserId=7. userId is a non-null Int, so
     * both values are always present.
     */
    @GET("/v2/chats/conversations/check?conversationType=1")
    fun checkConversation(@Header("x-access-token") token: String?, @Query("participantUserId") userId: Int): Observable<CreateConversationResponse>

    /**
     * Carries nothing beyond the token header. The relative path resolves under the base URL's
     * path, unlike the host-root /v2/... routes.
     */
    @GET("tutors/batches/details")
    fun getBatchListDetails(@Header("x-access-token") token: String?): Observable<BatchListModel>

    /**
     * Sent without any x-access-token header. The reply is kept as a raw JsonObject for the caller
     * to read by key, as with verifyUser.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/users/register")
    fun registerUser(@Body body: JsonObject?): Observable<JsonObject>

    /**
     * Generate a new access token from an old access token
     *
     */
    @POST("users/refreshAccessToken")
    fun refreshAccessToken(@Body body: JsonObject?): Observable<AuthTokenModel>

    /**
     * POSTs a JSON profile body. No Content-Type header is declared here, so the body's media type
     * is whatever the converter assigns.
     */
    @POST("tutors/update/profile")
    fun updateTutorProfile(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * gets instructions from cms to give the test
     *
     * @param token auth token (x-cms-access-token)
     */
    @GET("test/{testId}/instructions")
    fun getTestInstructions(
            @Header("x-cms-access-token") token: String?, @Path("testId") testId: String?
    ): Observable<TestInstructionsResponse>

    /**
     * starts the test
     *
     * @param token auth token (x-cms-access-token)
     */
    @POST("test/start")
    fun startTest(@Header("x-cms-access-token") token: String?, @Body body: JsonObject?): Observable<TestGetResponse>

    /**
     * submits the test
     *
     * @param token auth token (x-cms-access-token)
     */
    @POST("test/evaluate")
    fun evaluateTest(
            @Header("x-cms-access-token") token: String?, @Body body: JsonObject?
    ): Observable<SubmitTestResponse>

    /**
     * gets solutions of the test
     *
     * @param token auth token (x-cms-access-token)
     */
    @GET("test/{testId}/student/{studentTestId}/solutions")
    fun getTestSolutions(
            @Header("x-cms-access-token") token: String?,
            @Path("testId") testId: String?,
            @Path("studentTestId") studentTestId: String?
    ): Observable<TestSolutionResponse>

    /**
     * Both IDs are non-null Ints in the path. For studentId 12 and parentId 34 the request is
     * DELETE v2/tutors/remove/parent/12/34. Retrofit places values by annotation name, not by
     * argument order.
     */
    @DELETE("v2/tutors/remove/parent/{studentId}/{parentId}")
    fun removeParentFromStudent(
            @Header("x-access-token") token: String?,
            @Path("studentId") studentId: Int,
            @Path("parentId") parentId: Int
    ): Observable<BaseResponseModel>

    /**
     * gets fee summary of a student
     *
     * @param token auth token (x-access-token)
     */
    @GET("/fees/student/{studentId}/summary")
    fun getStudentSummary(
            @Header("x-access-token") token: String?,
            @Path("studentId") studentId: Int,
            @Query("tutorId") tutorId: Int?
    ): Observable<StudentSummaryModel>


    /**
     * Relative path, so it resolves under the base URL's path. The /fees/... routes, by contrast,
     * start at the host root.
     */
    @GET("tutors/dashboard")
    fun getTutorDashboard(@Header("x-access-token") token: String?): Observable<TutorDashboardModel>

    /**
     * Takes the same type and entityId pair as getLiveClassListing, but has no paging or search.
     * Either value is dropped from the query when null.
     */
    @GET("/v2/live/classes/before")
    fun getLiveClassesBefore(
            @Header("x-access-token") token: String?, @Query(value = "type") type: Int?, @Query(value = "entityId") entityId: Int?
    ): Observable<LiveDataResponseModel>

    /**
     * Host-root GET that sends only the token and decodes the package list into
     * BlockedPackagesResponseModel.
     */
    @GET("/v2/blockedPackages")
    fun getBlockedPackages(@Header("x-access-token") token: String?): Observable<BlockedPackagesResponseModel>

    /**
     * Exchanges a video key for playback data. Retrofit percent-encodes vidKey and omits it when
     * null.
     */
    @GET("v2/course/content/getJWUrl")
    fun getJwVideoUrl(@Header("x-access-token") token: String?, @Query(value = "vidKey") vidKey: String?): Observable<JWVideoData>

    /**
     * pcIds is a single string query value. Several IDs must therefore be joined by the caller
     * beforehand, and Retrofit encodes the joined string as one value.
     */
    @GET("/v2/orgCat/get")
    fun getCategoryPosts(@Header("x-access-token") authToken: String?, @Query ("pcIds") pcIds: String?): Observable<CategoryResponseModel>

    /**
     * selectedCourses is declared with encoded = true, so Retrofit does not percent-encode it. The
     * caller must pass a value that is already encoded, and it reaches the server exactly as
     * given. The other parameters are encoded normally and dropped when null.
     */
    @GET("v2/courses/list")
    fun getLiveCourseList(
            @Header("x-access-token") token: String?,
            @Query(value = "selectedCourses", encoded = true) courseId: String?,
            @Query(value = "sortOrder") sortOrder: Int?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query(value = "search") search: String?
    ): Observable<CourseListResponseModel>

    // Attachments and Folders APIs
    @GET("v2/attachments/{folderId}")
    fun getFolderDetail(
            @Header("x-access-token") token: String?,
            @Path("folderId") contentId: Int
    ): Observable<FolderDetailModel>


    /**
     * Mixes nullable filters with non-null values. date, studentId, search and filter are dropped
     * when null, while limit, offset and myClasses are always sent, for example
     * myClasses=1&limit=10&offset=0.
     */
    @GET("v2/events")
    fun getTimetableEvents(
            @Header("x-access-token") token: String?,
            @Query(value = "date") date: String?,
            @Query("studentId") studentId: Int?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query(value = "search") search: String?,
            @Query(value = "filter") filter: String?,
            @Query("myClasses") myClasses: Int
    ): Observable<TimetableEventModel>

    /**
     * Shares tutors/batches with getTutorBatchesForTutor. This form never sends tutorId, only the
     * optional filter and batchType values.
     */
    @GET("tutors/batches")
    fun getTutorBatches(
            @Header("x-access-token") token: String?,
            @Query(value = "filter") filter: String?,
            @Query(value = "batchType") batchType: Int?
    ): Observable<BatchBaseListModel>

    /**
     * Same route with tutorId added. Passing a null tutorId produces exactly the request that
     * getTutorBatches makes.
     */
    @GET("tutors/batches")
    fun getTutorBatchesForTutor(
            @Header("x-access-token") token: String?,
            @Query(value = "filter") filter: String?,
            @Query(value = "batchType") batchType: Int?,
            @Query("tutorId") tutorId: Int?
    ): Observable<BatchBaseListModel>

    /**
     * Every filter and paging value is nullable, so a null limit or offset leaves paging out of
     * the URL altogether. batchCode is a path value and must be non-null. The JSON Content-Type is
     * sent as a header even though this GET has no body.
     */
    @GET("v2/batches/{batchCode}/students")
    @Headers("Content-Type: application/json")
    fun getBatchStudents(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query(value = "isActive") isActive: Int?,
            @Query(value = "type") type: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query(value = "search") search: String?
    ): Observable<StudentListModel>

    /**
     * The user details come back as a raw JsonObject rather than a typed model, so callers read
     * fields by key and handle missing ones themselves.
     */
    @GET("v2/users/details")
    @Headers("Content-Type: application/json")
    fun getUserDetails(@Header("x-access-token") token: String?): Observable<JsonObject>

    /**
     * orgCode goes into the path and versionName into the query. A null orgCode makes Retrofit
     * throw while building the request, whereas a null versionName is simply left out.
     */
    @GET("orgs/{orgCode}/forceUpdate")
    fun checkForceUpdate(
            @Header("x-access-token") token: String?,
            @Path("orgCode") orgCode: String?,
            @Query(value = "versionName") versionName: String?
    ): Observable<ForceUpdateModel>

    /**
     * parentFolderId is an Int? placed in the path, so null is rejected. A number is written with
     * toString(), so 0 becomes the segment 0. tags and search are dropped when null, and limit and
     * offset are always sent.
     */
    @GET("v2/students/resources/{batchCode}/{parentFolderId}")
    fun getBatchVideoResources(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Path("parentFolderId") parentFolderId: Int?,
            @Query(value = "tags") tags: String?,
            @Query(value = "search") search: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<FreeResourceV2ApiModel>


    /**
     * batchId is passed as a string into the first path segment and parentFolderId as the second.
     * The remaining values follow the paging pattern, with an optional sortBy appended when
     * non-null.
     */
    @GET("v2/resources/{batchId}/{parentFolderId}")
    fun getBatchFreeResources(
            @Header("x-access-token") token: String?,
            @Path("batchId") batchId: String?,
            @Path("parentFolderId") parentFolderId: Int?,
            @Query("tags") tags: String?,
            @Query("search") search: String?,
            @Query("sortBy") sortBy: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<FreeResourceV2ApiModel>

    /**
     * Uses POST because the lookup input travels in the JSON body rather than the URL. The reply
     * is decoded into YoutubeItemModel.
     */
    @POST("v2/youtubeCheck")
    fun getYoutubeVideoDetails(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?
    ): Observable<YoutubeItemModel>

    /**
     * Creates a video entry from a JSON body. The reply uses AddBatchVideoResponseModel, the same
     * model addBatchVideo decodes.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/videos")
    fun addVideo(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?
    ): Observable<AddBatchVideoResponseModel>

    /**
     * Plain DELETE with no body; batchCode and videoId are both taken from the path.
     */
    @DELETE("batches/{batchCode}/resources/{videoId}")
    fun deleteBatchVideo(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Path("videoId") videoId: Int
    ): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "v2/videos/folders", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteVideoFolder(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel?>?

    @PATCH("v2/videos/folders/{folderId}")
    fun updateVideoFolder(
            @Header("x-access-token") token: String?,
            @Path("folderId") folderId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Creates a folder by POSTing to the plural v2/videos/folders collection. updateVideoFolder
     * patches v2/videos/folders/{folderId}, and deleteVideoFolder sends a DELETE with a body to
     * the collection.
     */
    @POST("v2/videos/folders")
    fun createVideoFolder(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>


    /**
     * Reads from the singular v2/videos/folder/{parentFolderId}, unlike the plural folders routes
     * used to create, rename and delete. A null parentFolderId throws because it is a path value.
     */
    @GET("v2/videos/folder/{parentFolderId}")
    fun getFreeResources(
            @Header("x-access-token") token: String?,
            @Path("parentFolderId") parentFolderId: Int?,
            @Query("tags") tags: String?,
            @Query("search") search: String?,
            @Query("sortBy") sortBy: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<FreeResourceV2ApiModel>

    //Upcoming Live Classes
    @GET("v2/course/live/upcoming")
    fun getUpcomingLiveClasses(
            @Header("x-access-token") token: String?,
            @Query("courseId") courseId: Int,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<UpcomingListResponseModel>

    /**
     * Overloaded by startLiveSession(authToken, body) further down, which PUTs
     * v2/live/schedule/update instead. Kotlin chooses between the two by argument types, so
     * passing an Int session ID calls this PATCH. Retrofit sends an empty body, since PATCH
     * requires one.
     */
    @PATCH("v2/live/classes/session/start/{sessionId}")
    fun startLiveSession(@Header("x-access-token") token: String?, @Path("sessionId") sessionId: Int): Observable<BaseResponseModel?>?

    @POST("v2/org/smsRecharge")
    fun rechargeSms(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Same shape as rechargeSms: the token plus a JSON body POSTed to an org recharge route.
     * getLiveRechargeDetails reads the matching state.
     */
    @POST("v2/org/liveVideoRecharge")
    fun rechargeLiveVideo(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Host-root v3 utilities route. It sends the JSON body and decodes the length result into
     * SmsCountModel.
     */
    @POST("/v3/utilities/sms_length")
    fun getSmsLength(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<SmsCountModel>

    /**
     * The header string has no space after the colon. Retrofit splits at the colon and trims the
     * value, so it reads the same as the other declarations. tutorOffline is left out when null.
     */
    @Headers("Content-Type:application/json")
    @PUT("v2/live/end/{sessionId}")
    fun endLiveClass(@Header("x-access-token") authToken: String?, @Path("sessionId") sessionId: Int, @Query("tutorOffline") tutorOffline: Int?): Observable<EndLiveClassResponseModel>

    /**
     * Pages through one course's co-owners. search is dropped when null, and limit and offset are
     * always sent.
     */
    @GET("v2/course/coowner/{courseId}")
    fun getFacultyCoowners(
            @Header("x-access-token") token: String?,
            @Path("courseId") courseId: Int,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?
    ): Observable<AllFacultiesResponseModel>


    /**
     * DELETE keyed only by the courseId path value, with no body. The reply is the base response
     * model.
     */
    @DELETE("v2/course/delete/{courseId}")
    fun deleteCourse(
            @Header("x-access-token") authToken: String?,
            @Path("courseId") courseId: Int
    ): Observable<BaseResponseModel>

    /**
     * PUTs to the same path that addFacultyCoowners POSTs to and getFacultyCoowners reads, so only
     * the HTTP method tells the actions apart. courseId is typed Int?, but a null path value
     * throws.
     */
    @PUT("v2/course/coowner/{courseId}")
    fun updateCourseCoowner(
            @Header("x-access-token") token: String?,
            @Path("courseId") courseId: Int?,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * POSTs new co-owners for a course. The reply decodes into FacultyAddedResponseModel rather
     * than the base model.
     */
    @POST("v2/course/coowner/{courseId}")
    fun addFacultyCoowners(
            @Header("x-access-token") token: String?,
            @Path("courseId") courseId: Int,
            @Body body: JsonObject?
    ): Observable<FacultyAddedResponseModel>


    /**
     * Patches the profile of the user the token identifies. updateProfileForUser below sends the
     * same PATCH with a userId query added to target another user.
     */
    @Headers("Content-Type: application/json")
    @PATCH("profiles")
    fun updateProfile(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel?>?

    @Headers("Content-Type: application/json")
    @PATCH("profiles")
    fun updateProfileForUser(
            @Header("x-access-token") token: String?,
            @Body body: JsonObject?,
            @Query(value = "userId") userId: Int
    ): Observable<BaseResponseModel?>?


    @POST("v2/attachments")
    fun createFolderItem(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * A DELETE with a body, returned as a Call. Nothing is sent until execute() or enqueue() is
     * called, and each Call instance can run only once.
     */
    @HTTP(method = "DELETE", path = "v2/attachments", hasBody = true)
    fun deleteAttachment(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Call<BaseResponseModel>

    /**
     * POSTs the body to the v2/folders collection. updateFolder and deleteFolderItem below rename
     * and remove folders through the same resource.
     */
    @POST("v2/folders")
    fun createFolder(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * The argument named contentId fills {folderId}. Retrofit matches values by the annotation's
     * name, not by the Kotlin parameter name.
     */
    @PATCH("v2/folders/{folderId}")
    fun updateFolder(@Header("x-access-token") authToken: String?, @Path("folderId") contentId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "v2/folders", hasBody = true)
    fun deleteFolderItem(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Host-root POST. The reply decodes into CategoryPostResponseModel, not the base response.
     */
    @POST("/v2/orgCat/map")
    fun mapOrgCategory(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<CategoryPostResponseModel>

    // OpenVidu Open Api's

    @POST("v2/live/create/new")
    fun createOpenViduLiveSession(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<CreateOVLiveSessionResponseModel>

    /**
     * POSTs a body to v2/live/create/student. The reply decodes into
     * GetExistingSessionResponseModel, the model getExistingLiveSession also uses.
     */
    @POST("v2/live/create/student")
    fun getExistingSessionOv(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<GetExistingSessionResponseModel>

    /**
     * PUT with sessionId in the path and a JSON body. The reply uses the same model as
     * createOpenViduLiveSession.
     */
    @PUT("v2/live/start/{sessionId}")
    fun startLiveClass(@Header("x-access-token") authToken: String?, @Path("sessionId") sessionId: Int, @Body body: JsonObject?): Observable<CreateOVLiveSessionResponseModel>

    /**
     * sessionId is typed Int?, but because it fills a path segment, a null makes Retrofit throw
     * rather than leave it out.
     */
    @GET("v2/live/get/existing/{sessionId}")
    fun getExistingLiveSession(@Header("x-access-token") authToken: String?, @Path("sessionId") sessionId: Int?): Observable<GetExistingSessionResponseModel>

    /**
     * categoryId is a string query value and is dropped when null, in which case the request
     * carries only the token.
     */
    @GET("v2/course/categoryList/get")
    fun getCategories(@Header("x-access-token") authToken: String?, @Query("categoryId") categoryId: String?): Observable<GetCategoriesModel>

    /**
     * Same route as getCategories, with level=1 fixed in the path's query string. Retrofit appends
     * categoryId after it when non-null.
     */
    @GET("v2/course/categoryList/get?level=1")
    fun getOrgCategories(@Header("x-access-token") authToken: String?, @Query("categoryId") categoryId: String?): Observable<GetCategoriesModel>

    /**
     * catFormat=deeplink is fixed in the path. tabCategoryId is appended only when it is non-null.
     */
    @GET("v2/course/category/get?catFormat=deeplink")
    fun getCategoryDeeplink(@Header("x-access-token") authToken: String?, @Query("tabCategoryId") tabCategoryId: Int?): Observable<GetCategoryResponseModel>

    // Dynamic Cards
    @POST("/cams/graph-api")
    fun fetchWebViewCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<WebViewBaseResponseModel>

    /**
     * Like most card fetches from here on, this POSTs to /cams/graph-api, with the query in the
     * body and an optional cacheKey parameter. The server cannot tell these methods apart by path.
     * The body the caller builds decides which card comes back; the return type only decides how
     * the reply is decoded.
     */
    @POST("/cams/graph-api")
    fun fetchCarouselCardsWithText(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<CarouselCardsWithTextBaseResponseModel>

    /**
     * Decodes into CarouselCardNewResponse, whereas fetchCarouselFeaturedCard decodes a featured
     * card into a different model. The body decides which shape the server sends.
     */
    @POST("/cams/graph-api")
    fun fetchCarouselFeaturedNewCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<CarouselCardNewResponse>

    /**
     * When cacheKey is null it is omitted, and the request carries only the body.
     */
    @POST("/cams/graph-api")
    fun fetchContentCarousel(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<ContentCarouselBaseResponseModel>

    @POST("/cams/graph-api")
    fun fetchTextListCard(
            @Body body: JsonObject?,
            @Query("cacheKey") cacheKey: String?
    ): Observable<TextListBaseResponseModel>

    /**
     * Decodes a stats card. fetchStatsTilesCard reads a tile layout from the same endpoint into a
     * separate model.
     */
    @POST("/cams/graph-api")
    fun fetchStatsCard(
            @Body body: JsonObject?,
            @Query("cacheKey") cacheKey: String?
    ): Observable<StatsCardBaseResponseModel>

    /**
     * Decodes ContinueBaseResponseModel. As with every graph-api fetch, the body has to ask for
     * this card type for the fields to match.
     */
    @POST("/cams/graph-api")
    fun fetchContinueCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<ContinueBaseResponseModel>

    /**
     * Action carousel card. It follows the same body plus optional cacheKey pattern as the card
     * fetches around it.
     */
    @POST("/cams/graph-api")
    fun fetchActionCarouselCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<ActionCarouselBaseResponseModel>

    /**
     * Shares ShareCardBaseResponseModel with fetchInviteCard and fetchShareCard. The three differ
     * only in method name, so the body alone decides which card is returned.
     */
    @POST("/cams/graph-api")
    fun fetchReferCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<ShareCardBaseResponseModel>

    /**
     * Events carousel card, decoded into CarouselEventsBaseResponseModel. cacheKey is dropped when
     * null.
     */
    @POST("/cams/graph-api")
    fun fetchCarouselEventsCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<CarouselEventsBaseResponseModel>

    /**
     * Payment carousel card on the shared graph endpoint, decoded into
     * PaymentCarouselBaseResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchPaymentCarouselCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<PaymentCarouselBaseResponseModel>

    /**
     * Focus-content card. The cacheKey handling is the same as in the other card fetches.
     */
    @POST("/cams/graph-api")
    fun fetchFocusContentCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<FocusContentBaseResponseModel>

    /**
     * Staggered-text card, decoded into StaggeredTextBaseResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchStaggeredTextCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<StaggeredTextBaseResponseModel>

    /**
     * Listing card without filters. Its model is separate from fetchCourseListingCard's.
     */
    @POST("/cams/graph-api")
    fun fetchListingWithoutFilterCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<ListingWithoutFilterBaseResponseModel>

    /**
     * Same signature and reply model as fetchReferCard and fetchShareCard.
     */
    @POST("/cams/graph-api")
    fun fetchInviteCard(
            @Body body: JsonObject?,
            @Query(value = "cacheKey") cacheKey: String?
    ): Observable<ShareCardBaseResponseModel>

    /**
     * Card fetch whose reply decodes into SafetyNetBaseResponseModel. It is unrelated to the
     * suspend verifyDevice and getSafetyNetStatus calls, which use their own routes.
     */
    @POST("/cams/graph-api")
    fun fetchSafetyNetCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<SafetyNetBaseResponseModel>

    /**
     * The coupon operations from here on reuse the graph endpoint but take no cacheKey and no
     * token header, so every request carries only the JSON body.
     */
    @POST("/cams/graph-api")
    fun checkCouponCode(@Body body: JsonObject?): Observable<CouponResponse>

    /**
     * Shares CouponBaseModel with createCoupon. Whether a coupon is created or updated is set
     * entirely by the body.
     */
    @POST("/cams/graph-api")
    fun updateCoupon(@Body body: JsonObject?): Observable<CouponBaseModel>

    /**
     * Creating a coupon uses the same request shape and reply model as updateCoupon.
     */
    @POST("/cams/graph-api")
    fun createCoupon(@Body body: JsonObject?): Observable<CouponBaseModel>

    /**
     * Course listing card on the graph endpoint with an optional cacheKey.
     */
    @POST("/cams/graph-api")
    fun fetchCourseListingCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<CourseListingCardBaseResponseModel>

    /**
     * Info card, decoded into InfoBaseResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchInfoCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<InfoBaseResponseModel>

    /**
     * Course feedback card. fetchFeedbackCard near the end decodes a different feedback model.
     */
    @POST("/cams/graph-api")
    fun fetchCourseFeedbackCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<CourseFeedbackBaseResponseModel>

    /**
     * Decodes into CouponActionResponse, as activateCoupon and deactivateCoupon do, but with
     * nullable types. getCouponDetails reads into CouponDetailsData instead.
     */
    @POST("/cams/graph-api")
    fun queryCouponDetailGraph(@Body body: JsonObject?): Observable<CouponActionResponse?>?

    @POST("/cams/graph-api")
    fun activateCoupon(@Body body: JsonObject?): Observable<CouponActionResponse>

    /**
     * Same request shape as activateCoupon just above. The body decides whether a coupon is
     * activated or deactivated.
     */
    @POST("/cams/graph-api")
    fun deactivateCoupon(@Body body: JsonObject?): Observable<CouponActionResponse>

    /**
     * Adds students to a coupon. removeCouponStudents near the end of the interface is its
     * counterpart with the same reply model.
     */
    @POST("/cams/graph-api")
    fun addCouponStudents(@Body body: JsonObject?): Observable<CouponActionResponse>

    /**
     * Shares CouponStudentBaseModel with getCouponEligibleStudents. Only the body distinguishes
     * assigned students from eligible ones.
     */
    @POST("/cams/graph-api")
    fun getCouponAssignedStudents(@Body body: JsonObject?): Observable<CouponStudentBaseModel>

    /**
     * Decodes into StudentListResponse from the coupon student-selection package, not into
     * CouponStudentBaseModel.
     */
    @POST("/cams/graph-api")
    fun getCouponStudents(@Body body: JsonObject?): Observable<StudentListResponse>

    /**
     * Redemption records for a coupon, decoded into CouponRedemptionBaseModel.
     */
    @POST("/cams/graph-api")
    fun getCouponRedemptions(@Body body: JsonObject?): Observable<CouponRedemptionBaseModel>

    /**
     * Coupon listing on the graph endpoint; any paging or filters travel in the body.
     */
    @POST("/cams/graph-api")
    fun getCouponList(@Body body: JsonObject?): Observable<CouponListingBaseModel>

    /**
     * Coupon history, decoded into CouponHistoryBaseModel.
     */
    @POST("/cams/graph-api")
    fun getCouponHistory(@Body body: JsonObject?): Observable<CouponHistoryBaseModel>

    /**
     * Applies a coupon to a course purchase and decodes the outcome into CourseCouponApplyModel.
     */
    @POST("/cams/graph-api")
    fun applyCourseCoupon(@Body body: JsonObject?): Observable<CourseCouponApplyModel>

    /**
     * Eligible students, in the same model as getCouponAssignedStudents.
     */
    @POST("/cams/graph-api")
    fun getCouponEligibleStudents(@Body body: JsonObject?): Observable<CouponStudentBaseModel>

    /**
     * Full coupon data, decoded into CouponDetailsData.
     */
    @POST("/cams/graph-api")
    fun getCouponDetails(@Body body: JsonObject?): Observable<CouponDetailsData>

    /**
     * Sends no token header: a JSON body is POSTed to the relative users/leads path.
     */
    @Headers("Content-Type: application/json")
    @POST("users/leads")
    fun createLead(@Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Fetches a set of cards rather than a single one, without a cacheKey.
     */
    @POST("/cams/graph-api")
    fun fetchCards(@Body body: JsonObject?): Observable<FetchCardsResponseModel>

    /**
     * Coupons offered on a course, decoded into CourseCouponsModel.
     */
    @POST("/cams/graph-api")
    fun getCourseCoupons(@Body body: JsonObject?): Observable<CourseCouponsModel>

    /**
     * Onboarding card, decoded into OnboardingProcessModel.
     */
    @POST("/cams/graph-api")
    fun fetchOnboardingCard(
            @Body body: JsonObject?,
            @Query(value = "cacheKey") cacheKey: String?
    ): Observable<OnboardingProcessModel>

    /**
     * Featured carousel card. Compare fetchCarouselFeaturedNewCard, which uses
     * CarouselCardNewResponse.
     */
    @POST("/cams/graph-api")
    fun fetchCarouselFeaturedCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<CarouselFeaturedCardBaseResponseModel>

    /**
     * Games listing card; cacheKey is dropped when null.
     */
    @POST("/cams/graph-api")
    fun fetchGamesCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<GamesCardResposeModel>

    /**
     * Live classes card, decoded into LiveClassesMainResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchLiveClassesCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<LiveClassesMainResponseModel>

    /**
     * Inline video card, decoded into InlineVideoResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchInlineVideoCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<InlineVideoResponseModel>

    /**
     * Tabs come back as FetchStoreTabsResponseModel, the same model fetchCourseStoreTabs decodes.
     * Neither sends a cacheKey.
     */
    @POST("/cams/graph-api")
    fun fetchStoreTabs(
            @Body body: JsonObject?
    ): Observable<FetchStoreTabsResponseModel>

    /**
     * Fixed card, decoded into FixedBaseResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchFixedCard(
            @Body body: JsonObject?,
            @Query(value = "cacheKey") cacheKey: String?
    ): Observable<FixedBaseResponseModel>

    /**
     * Card used for empty-resource states, decoded into EmptyResourceBaseResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchEmptyResourceCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<EmptyResourceBaseResponseModel>

    /**
     * Videos card, decoded into KycVideoCardResposeModel.
     */
    @POST("/cams/graph-api")
    fun fetchKycVideosCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<KycVideoCardResposeModel>

    /**
     * Decodes into EzCredCardResposeModel. The related lead and scheme calls use their own REST
     * routes further down.
     */
    @POST("/cams/graph-api")
    fun fetchEzCredCard(
            @Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?
    ): Observable<EzCredCardResposeModel>

    /**
     * Host-root GET outside the graph endpoint that sends only the token.
     */
    @GET("/v2/org/home/tabs")
    fun getBottomTabs(@Header("x-access-token") token: String?): Observable<BottomTabsResponse>

    /**
     * conversationId, limit and offset are non-null Ints and always sent. search is dropped when
     * null.
     */
    @GET("/v2/chats/participants/get")
    fun getConversationParticipants(
            @Header("x-access-token") token: String?,
            @Query("conversationId") conversationId: Int,
            @Query("search") search: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<ParticipantsResponseModel>

    /**
     * POSTs the participant changes as a JSON body to the host-root chats route.
     */
    @POST("/v2/chats/participants/update")
    fun updateChatParticipants(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Same route family and request shape as updateChatParticipants, aimed at permissions.
     */
    @POST("/v2/chats/permissions/update")
    fun updateChatPermissions(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Read side of rechargeLiveVideo; it sends only the token.
     */
    @GET("v2/org/details/liveRecharge")
    fun getLiveRechargeDetails(@Header("x-access-token") token: String?): Observable<LiveStreamResponseModel>

    /**
     * Read side of rechargeSms, decoded into SmsDetailsModel.
     */
    @GET("v2/org/details/smsRecharge")
    fun getSmsRechargeDetails(@Header("x-access-token") token: String?): Observable<SmsDetailsModel>

    /**
     * Puts batchId in the path as v3/student/homeworks/{batchId}. studentId is optional and
     * appended only when non-null.
     */
    @GET("v3/student/homeworks/{batchId}")
    fun getStudentHomeworks(
            @Header("x-access-token") token: String?,
            @Path("batchId") batchId: Int,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?,
            @Query("studentId") studentId: Int?
    ): Observable<HomeworkListModel>

    /**
     * Here the batch ID comes before homeworks (v3/{batchId}/homeworks), the reverse of the
     * student route above. Both decode into HomeworkListModel.
     */
    @GET("v3/{batchId}/homeworks")
    fun getHomeworks(
            @Header("x-access-token") token: String?,
            @Path("batchId") batchId: Int,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?
    ): Observable<HomeworkListModel>

    /**
     * batchCode and batchTestId fill the path. studentId is appended only when non-null, and the
     * JSON Content-Type is sent as a header on this bodiless GET.
     */
    @GET("v2/students/batches/{batchCode}/tests/{batchTestId}/stats")
    @Headers("Content-Type: application/json")
    fun getStudentTestStats(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Path("batchTestId") batchTestId: Int,
            @Query(value = "studentId") studentId: Int?
    ): Observable<StudentTestStatsModelv2>

    /**
     * One homework's details, looked up by the non-null homeworkId path value.
     */
    @GET("v3/homework/{homeworkId}")
    fun getHomeworkDetails(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int
    ): Observable<AssignmentDetailModel>

    /**
     * Pages through the students of one homework, with optional search and status filters that are
     * omitted when null.
     */
    @GET("v3/homework/{homeworkId}/students")
    fun getHomeworkStudents(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?,
            @Query("status") status: String?
    ): Observable<AssignmentStudentModel>

    /**
     * studentId is a required query Int here, whereas getStudentHomeworkDetailById places it in
     * the path.
     */
    @GET("v3/student/homework/{homeworkId}")
    fun getStudentHomeworkDetail(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int,
            @Query("studentId") studentId: Int
    ): Observable<AssignmentStudentDetailModel>

    /**
     * studentId is an Int? in a path slot, so a null makes Retrofit throw instead of dropping it.
     */
    @GET("v3/homework/{homeworkId}/{studentId}")
    fun getStudentHomeworkDetailById(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int,
            @Path("studentId") studentId: Int?
    ): Observable<AssignmentStudentDetailModel>

    @HTTP(method = "DELETE", path = "tests/{batchTestId}", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteBatchTest(
            @Header("x-access-token") token: String?,
            @Path("batchTestId") batchTestId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Returned as a Call rather than an Observable. The reply decodes into NoticeHistoryModel, the
     * same model getBatchAnnouncements lists into.
     */
    @POST("batches/{batchCode}/announcements")
    fun createBatchAnnouncement(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Body jsonObject: JsonObject?
    ): Call<NoticeHistoryModel>

    /**
     * Uses the v2 path and returns a Call. updateBatchAnnouncement further down patches the
     * unversioned path and returns an Observable. announcementId is typed Int?, but a null path
     * value throws.
     */
    @PATCH("v2/batches/{batchCode}/announcements/{announcementId}")
    fun updateBatchAnnouncementCall(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Path("announcementId") announcementId: Int?,
            @Body jsonObject: JsonObject?
    ): Call<NoticeHistoryEditModel>

    /**
     * Paged announcements for a batch. search is dropped when null.
     */
    @GET("batches/{batchCode}/announcements")
    fun getBatchAnnouncements(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query(value = "search") search: String?
    ): Observable<NoticeHistoryModel>

    /**
     * Student view under students/{batchCode}/announcements. studentId is added only when
     * non-null.
     */
    @GET("students/{batchCode}/announcements")
    fun getStudentAnnouncements(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query(value = "search") search: String?,
            @Query("studentId") studentId: Int?
    ): Observable<NoticeHistoryModel>

    /**
     * type and studentId are optional filters. limit and offset are always sent.
     */
    @GET("v2/notifications")
    fun getNotifications(
            @Header("x-access-token") token: String?, @Query(value = "limit") limit: Int,
            @Query(value = "offset") offset: Int, @Query(value = "type") type: String?,
            @Query("studentId") studentId: Int?
    ): Observable<NotificationResponseModel>

    /**
     * PUT with no body, for which Retrofit sends an empty request body. updateNotificationCall and
     * updateNotificationRead PATCH the same path with a JSON body instead.
     */
    @PUT("v2/notifications/{notificationId}")
    fun updateNotification(@Header("x-access-token") token: String?, @Path("notificationId") notificationId: Int): Observable<BaseResponseModel>

    /**
     * Sends the same PATCH as updateNotificationRead, but returned as a Call for use with
     * execute() or enqueue().
     */
    @PATCH("v2/notifications/{notificationId}")
    fun updateNotificationCall(
            @Header("x-access-token") token: String?,
            @Path("notificationId") notificationId: Int,
            @Body body: JsonObject?
    ): Call<BaseResponseModel>

    /**
     * Observable form of updateNotificationCall; the URL and body are identical.
     */
    @PATCH("v2/notifications/{notificationId}")
    fun updateNotificationRead(
            @Header("x-access-token") token: String?,
            @Path("notificationId") notificationId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * The type filter is dropped when null, leaving just the token.
     */
    @GET("v2/notifications/receivers/data")
    fun getNotificationReceivers(@Header("x-access-token") token: String?, @Query(value = "type") type: String?): Observable<NotificationRecipientsModel>

    /**
     * Sends the same POST as createNotificationCall, but as an Observable.
     */
    @POST("v2/notifications")
    fun createNotification(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Call form of createNotification; it runs only when executed or enqueued.
     */
    @POST("v2/notifications")
    fun createNotificationCall(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Call<BaseResponseModel>

    /**
     * Fetches the landing-page options, decoded into LandingScreenBaseResponseModel.
     */
    @GET("v2/notifications/landingPages")
    fun getLandingPages(@Header("x-access-token") token: String?): Observable<LandingScreenBaseResponseModel>

    /**
     * Decodes into StudentListModel, the model getBatchStudents also uses. Here limit and offset
     * are non-null and always present.
     */
    @GET("v2/course/students/{courseId}")
    @Headers("Content-Type: application/json")
    fun getCourseStudents(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Query("limit") limit: Int, @Query("offset") offset: Int, @Query("search") search: String?): Observable<StudentListModel>

    /**
     * Shares v2/batches/details with getTotalBatches and getBatchDetailsByType. The return type
     * decides the model. studentId and isArchive are omitted when null.
     */
    @GET("v2/batches/details")
    fun getBatchesListing(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?,
            @Query("sortBy") sortBy: String?,
            @Query("studentId") studentId: Int?,
            @Query("isArchive") isArchive: Int?
    ): Observable<BatchesListingModel>

    /**
     * Every paging and filter value is nullable and dropped when null. batchCode fills the path
     * and must be non-null.
     */
    @GET("v3/batch/tests/{batchCode}")
    @Headers("Content-Type: application/json")
    fun getBatchTests(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query("studentId") studentId: Int?,
            @Query("search") search: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?
    ): Observable<BatchTestModel>

    /**
     * v2 POST that creates stats. updateBatchTestStats PATCHes the v3 update route.
     */
    @POST("v2/batches/tests/stats")
    fun createBatchTestStats(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * v3 PATCH counterpart of createBatchTestStats, taking a JSON body.
     */
    @PATCH("v3/batches/tests/stats/update")
    fun updateBatchTestStats(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Host-root PATCH of grade settings. getGradeStats reads them from a sibling route.
     */
    @PATCH("/v2/batches/tests/grades/update/stats")
    fun updateGradeSettings(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Unversioned tests/stats routes: this PATCH updates stats, while addTestStats just below
     * POSTs to create them.
     */
    @PATCH("tests/stats/update")
    @Headers("Content-Type: application/json")
    fun updateTestStats(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * POST that creates the stats which updateTestStats above modifies.
     */
    @POST("tests/stats")
    @Headers("Content-Type: application/json")
    fun addTestStats(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * tutorId is a String here, unlike the Int tutorId on most other routes. The argument named id
     * fills batchType.
     */
    @GET("v2/batches/details")
    fun getTotalBatches(
            @Header("x-access-token") token: String?,
            @Query("tutorId") tutorId: String?,
            @Query("batchType") id: Int?
    ): Observable<TotalBatchesModel>

    /**
     * The arguments come in the order studentId then batchCode, but the path is
     * students/batches/{batchCode}/{studentId}. Retrofit fills by name, so (5, "AB12") gives
     * students/batches/AB12/5.
     */
    @DELETE("students/batches/{batchCode}/{studentId}")
    fun removeStudentFromBatch(
            @Header("x-access-token") token: String?,
            @Path("studentId") studentId: Int,
            @Path("batchCode") batchCode: String?
    ): Observable<BaseResponseModel>

    /**
     * Both IDs are in the path and the new status is in the JSON body.
     */
    @PATCH("v3/homework/updateStatus/{homeworkId}/{studentId}")
    fun updateHomeworkStatus(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int,
            @Path("studentId") studentId: Int,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * PATCHes an existing batch test. The reply shares CreatedPracticeTestResponse with
     * createPracticeTest.
     */
    @PATCH("v3/batches/tests/update/{batchTestId}")
    @Headers("Content-Type: application/json")
    fun createPracticeTestById(@Header("x-access-token") token: String?, @Path("batchTestId") batchTestId: Int, @Body body: JsonObject?): Observable<CreatedPracticeTestResponse>

    /**
     * v3 homework edit keyed by homeworkId in the path.
     */
    @PATCH("v3/homework/edit/{homeworkId}")
    fun editHomework(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>


    /**
     * v2 edit with no ID in the path, returned as a nullable Call, so callers need a safe call
     * before executing it.
     */
    @PATCH("v2/homeworks/edit")
    fun editHomeworks(@Header("x-access-token") token: String?, @Body body: JsonObject?): Call<BaseResponseModel?>?

    @PATCH("v2/homeworks/complete/{homeworkId}")
    fun completeHomework(
            @Header("x-access-token") token: String?,
            @Path("homeworkId") homeworkId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * DELETE with no body, keyed by homeworkId.
     */
    @DELETE("v3/homework/delete/{homeworkId}")
    fun deleteHomework(@Header("x-access-token") token: String?, @Path("homeworkId") homeworkId: Int): Observable<BaseResponseModel>

    /**
     * batchFreeResource and batchId are non-null Ints and always sent. tags, search and sortBy are
     * dropped when null.
     */
    @GET("v2/folder/{folderId}")
    fun getMultilevelFolders(@Header("x-access-token") token: String?,
                            @Path("folderId") folderId: Int,
                            @Query("batchFreeResource") batchFreeResource: Int,
                            @Query("batchId") batchId: Int,
                            @Query("tags") tags: String?,
                            @Query("search") search: String?,
                            @Query("sortBy") sortBy: String?,
                            @Query("limit") limit: Int,
                            @Query("offset") offset: Int): Observable<MultilevelFolderResponse>


    /**
     * The homeworkId argument fills {assignmentId}. Retrofit matches by the annotation's name.
     */
    @POST("/v3/student/homework/addattachment/{assignmentId}")
    fun addHomeworkAttachment(
            @Header("x-access-token") token: String?,
            @Path("assignmentId") homeworkId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Same path shape as addHomeworkAttachment. The homeworkId argument fills {assignmentId}.
     */
    @POST("/v3/student/homework/resubmit/{assignmentId}")
    fun resubmitHomework(
            @Header("x-access-token") token: String?,
            @Path("assignmentId") homeworkId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Approval for one assignment. Which students it covers is set in the body.
     */
    @POST("/v3/homework/bulkapprove/{assignmentId}")
    fun bulkApproveHomework(
            @Header("x-access-token") token: String?,
            @Path("assignmentId") homeworkId: Int,
            @Body body: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * Replies with AddCoownerResponseV2 rather than the base model.
     */
    @POST("batches/{batchCode}/coowners")
    @Headers("Content-Type: application/json")
    fun addBatchCoowners(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body jsonObject: JsonObject?): Observable<AddCoownerResponseV2>


    /**
     * The Kotlin date argument is sent as attDate. classId is omitted when null.
     */
    @GET("v2/batches/attendance/history/{batchId}")
    @Headers("Content-Type: application/json")
    fun getAttendanceForBatch(@Header("x-access-token") token: String?,
                                  @Path("batchId") batchId: Int,
                                  @Query("attDate") date: String?,
                                  @Query("classId") classId: Int?): Observable<GetAttendanceModel>

    /**
     * markAttendance (PATCH) and submitAttendance (POST) share
     * v2/batches/markAttendance/{batchId}. Only the HTTP method differs.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v2/batches/markAttendance/{batchId}")
    fun markAttendance(@Header("x-access-token") token: String?, @Path("batchId") batchId: Int, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * POST on the same path that markAttendance PATCHes.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/batches/markAttendance/{batchId}")
    fun submitAttendance(@Header("x-access-token") token: String?,
                         @Path("batchId") batchId: Int,
                         @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Body-only PATCH. No batch ID is in the path, so the body must identify the records.
     */
    @PATCH("v2/batches/attendance/remarks")
    @Headers("Content-Type: application/json")
    fun updateAttendanceRemarks(@Header("x-access-token") token: String?,
                                @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Body-only PATCH of a student's status in a batch.
     */
    @PATCH("v2/batches/student/changeStatus")
    fun changeBatchStudentStatus(@Header("x-access-token") token: String?,
                                 @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * batchId is typed Int? but is a path value, so null throws. month and year are dropped when
     * null.
     */
    @GET("v2/attendance/tab/{batchId}")
    fun getStudentAttendance(@Header("x-access-token") token: String?,
                             @Path("batchId") batchId: Int?,
                             @Query("studentId") studentId: Int?,
                             @Query("month") month: Int?,
                             @Query("year") year: Int?,
                             @Query("limit") limit: Int,
                             @Query("offset") offset: Int): Observable<StudentAttendanceModel>

    /**
     * Same v2/attendance/tab/{batchId} path as getStudentAttendance, but decoded into
     * BatchTimingModel and sent with attDate, myClasses and search.
     */
    @GET("v2/attendance/tab/{batchId}")
    @Headers("Content-Type: application/json")
    fun getBatchTimingsList(@Header("x-access-token") token: String?,
                              @Path("batchId") batchId: Int,
                              @Query("attDate") date: String?,
                              @Query("myClasses") myClasses: String?,
                              @Query("limit") limit: Int,
                              @Query("offset") offset: Int,
                              @Query("search") search: String?): Observable<BatchTimingModel>

    /**
     * Student variant under v2/attendance/tab/student/{batchId}, with the same optional month and
     * year.
     */
    @GET("v2/attendance/tab/student/{batchId}")
    fun getStudentAttendanceTab(@Header("x-access-token") token: String?,
                                @Path("batchId") batchId: Int?,
                                @Query("studentId") studentId: Int?,
                                @Query("month") month: Int?,
                                @Query("year") year: Int?,
                                @Query("limit") limit: Int,
                                @Query("offset") offset: Int): Observable<StudentAttendanceModel>

    /**
     * POSTs feedback in the JSON body and returns the base response.
     */
    @POST("v2/attendance/feedback")
    fun addAttendanceFeedback(@Header("x-access-token") token: String?,
                              @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Decodes the reply into AddStudentErrorModel, so callers can read per-student results from
     * it.
     */
    @POST("batches/{batchCode}/students")
    fun addStudentsToBatch(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Body jsonObject: JsonObject?
    ): Observable<AddStudentErrorModel>

    /**
     * Adds students to several batches in one POST. The batches are named in the body, not the
     * path.
     */
    @POST("batches/students/multiple")
    fun addStudentsToBatches(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel?>?

    @POST("tutors/students/{studentId}/parents")
    @Headers("Content-Type: application/json")
    fun addStudentParent(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?, @Path("studentId") studentId: Int): Observable<BaseResponseModel>

    /**
     * Relative POST to parents/students with a JSON body.
     */
    @POST("parents/students")
    @Headers("Content-Type: application/json")
    fun updateStudentParent(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    @POST("students/batches/{batchCode}/requests")
    @Headers("Content-Type: application/json")
    fun requestStudentBatch(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Query("studentId") studentId: Int?): Observable<BaseResponseModel?>?

    @POST("/v2/live/classes/schedule/createSession")
    fun createScheduledLiveSession(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<CreateLiveSessionResponseModel>

    /**
     * Creates a session from a student's request body and shares CreateLiveSessionResponseModel
     * with the other session creators.
     */
    @POST("v2/live/classes/student")
    fun createStudentLiveSession(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<CreateLiveSessionResponseModel>

    /**
     * PATCH counterpart of createTutorEvent's POST on tutors/events.
     */
    @PATCH("tutors/events")
    fun updateTutorEvent(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * type=1 is fixed in the path. studentId is appended after it when non-null.
     */
    @POST("students/fees/transactions/pay?type=1")
    fun payStudentFee(
            @Header("x-access-token") token: String?, @Query("studentId") studentId: Int?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel?>?

    @GET("payments/accounts")
    fun getPaymentAccounts(@Header("x-access-token") token: String?): Observable<TutorBankDetailsModel>


    /**
     * Creates a timetable event. deleteTutorEvent removes one by ID.
     */
    @Headers("Content-Type: application/json")
    @POST("tutors/events")
    fun createTutorEvent(
            @Header("x-access-token") token: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * The timetableEventId argument fills {id}.
     */
    @DELETE("tutors/events/{id}")
    fun deleteTutorEvent(
            @Header("x-access-token") token: String?, @Path("id") timetableEventId: Int
    ): Observable<BaseResponseModel>

    /**
     * PATCHes the batch edit route with a JSON body.
     */
    @PATCH("v2/batches/{batchCode}/edit")
    @Headers("Content-Type: application/json")
    fun updateBatch(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Host-root v3 POST that sends the profile as a JSON body.
     */
    @POST("/v3/zoom/profile")
    fun updateZoomProfile(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * userId is a required query value. The reply is decoded into TabsResponseModel.
     */
    @GET("/v2/profiles/users/tabs")
    fun getUserProfileTabs(@Header("x-access-token") authToken: String?, @Query("userId") userId: Int): Observable<TabsResponseModel>

    /**
     * This method and the ones below all GET /v2/profiles/users/data. They differ only in the
     * tabCategoryId, subTabId and filter values passed and in the model chosen to decode the
     * reply.
     */
    @GET("/v2/profiles/users/data")
    fun getUserInfo(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int): Observable<InfoResponseModel>

    /**
     * Same route, decoded into PaymentsResponseModel.
     */
    @GET("/v2/profiles/users/data")
    fun getPaymentsTab(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int): Observable<PaymentsResponseModel>

    /**
     * Adds subTabId to the profile data request and decodes PerformanceResponseModel.
     */
    @GET("/v2/profiles/users/data")
    fun getPerformanceData(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int, @Query("subTabId") subTabId: Int): Observable<PerformanceResponseModel>

    /**
     * Every filter is nullable and omitted when null. With all of them null, the request is
     * exactly the one getPerformanceData makes.
     */
    @GET("/v2/profiles/users/data")
    fun getPerformanceDataFiltered(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int, @Query("subTabId") subTabId: Int, @Query(value = "batchIdColl") batchIdColl: String?, @Query(value = "courses") courses: String?, @Query(value = "startDate") startDate: String?, @Query(value = "endDate") endDate: String?, @Query(value = "testType") testType: String?): Observable<PerformanceResponseModel>

    /**
     * Same optional filters as getPerformanceDataFiltered, without subTabId. Retrofit passes the
     * full generic type to the converter, so list items decode as AssignmentModel.
     */
    @GET("/v2/profiles/users/data")
    fun getHomeworkStudentsTab(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int, @Query(value = "batchIdColl") batchIdColl: String?, @Query(
            value = "courses"
    ) courses: String?, @Query(value = "startDate") startDate: String?, @Query(value = "endDate") endDate: String?, @Query(value = "testType") testType: String?): Observable<TabListResponseDataModel<AssignmentModel>>

    /**
     * Unfiltered version of getHomeworkStudentsTab, decoding the same generic model.
     */
    @GET("/v2/profiles/users/data")
    fun getUserProfileAssignments(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int): Observable<TabListResponseDataModel<AssignmentModel>>

    /**
     * Same route, with items decoded as BatchProgressModel.
     */
    @GET("/v2/profiles/users/data")
    fun getBatchProgressTabs(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int): Observable<TabListResponseDataModel<BatchProgressModel>>

    /**
     * Same route, decoded into CoursesTabResponse.
     */
    @GET("/v2/profiles/users/data")
    fun getCoursesTab(@Header("x-access-token") token: String?, @Query("userId") userId: Int, @Query("tabCategoryId") tabCategoryId: Int): Observable<CoursesTabResponse>

    /**
     * userId is dropped when null. The JSON Content-Type overrides the body's media type.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/profiles/users/details/update")
    fun updateUserDetails(@Header("x-access-token") authToken: String?, @Query("userId") userId: Int?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * PATCH of user settings from a JSON body.
     */
    @Headers("Content-Type: application/json")
    @PATCH("users/settings")
    fun updateUserSettings(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    @FormUrlEncoded
    @POST("v3/homework/notifyGenerate")
    fun notifyHomeworkGenerate(@Header("x-access-token") token: String?, @Field("assignmentId") assignmentId: Int, @Field("selectedStudent") selectedStudent: Int): Observable<BaseResponseModel>

    /**
     * Shares BatchTabsOrderSettings with getBatchTabsOrder. courseId is an Int? path value and
     * cannot be null.
     */
    @GET("v2/course/courseTabList/{courseId}")
    fun getCourseTabOrder(@Header("x-access-token") authToken: String?, @Path("courseId") courseId: Int?): Observable<BatchTabsOrderSettings>

    /**
     * GET of batch settings. The JSON Content-Type is sent as a plain header.
     */
    @GET("batches/{batchCode}/settings")
    @Headers("Content-Type: application/json")
    fun getBatchSettings(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?): Observable<BatchSettingsModel>

    /**
     * PATCHes batches/{batchCode}/permissions despite the method name.
     */
    @PATCH("batches/{batchCode}/permissions")
    @Headers("Content-Type: application/json")
    fun updateBatchDetails(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "v2/documents", hasBody = true)
    fun deleteDocument(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * POST returning a doubly nullable Observable, so callers need safe calls.
     */
    @POST("v2/documents")
    fun createDocument(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel?>?

    @POST("/track/event")
    fun trackEvent(@Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    @GET("/v2/leaderboard/batches/tests/stats/{testId}")
    fun getLeaderboard(@Header("x-access-token") authToken: String?, @Path("testId") testId: Int, @Query("limit") limit: Int, @Query("offset") offset: Int, @Query("batchTestId") batchTestId: String?, @Query(
            "batchIdArray"
    ) batchIdArray: String?
    ): Observable<LeaderboardResponse>

    /**
     * Tab list for courses, sent with only the token.
     */
    @GET("v2/course/coursesTabList")
    fun getCoursesTabList(@Header("x-access-token") token: String?): Observable<TabsListModel>

    /**
     * screenName is dropped when null.
     */
    @GET("v2/course/filters")
    fun getFilters(@Header("x-access-token") authToken: String?, @Query(value = "screenName") screenName: String?): Observable<GenericFiltersModel>


    /**
     * token and screenName are non-null here, unlike the sibling filter methods, so Kotlin rejects
     * null at compile time.
     */
    @GET("v2/course/filters")
    fun getCourseFiltersByTab(@Header("x-access-token") authToken: String, @Query(value = "screenName") screenName: String, @Query("tabCategoryId") tabCategoryId: Int?): Observable<GenericFiltersModel?>

    /**
     * Shares v2/course/filters with getFilters. Every query value is nullable and omitted when
     * null.
     */
    @GET("v2/course/filters")
    fun getGenericFilters(@Header("x-access-token") authToken: String?, @Query("typeId") typeId: Int?, @Query(value = "search") search: String?, @Query("offset") offset: Int?, @Query("limit") limit: Int?, @Query(value = "screenName") screenName: String?, @Query(
            "tabCategoryId"
    ) tabCategoryId: Int?
    ): Observable<GenericFiltersModel>

    @GET("v2/courses")
    fun getCourseListWithFilters(@Header("x-access-token") authToken: String?, @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("search") search: String?, @QueryMap filters: HashMap<String, String>, @QueryMap queries: HashMap<String, String>
    ): Observable<CourseListModel>


    /**
     * Host-root PUT of the edited course body.
     */
    @PUT("/v2/course/edit")
    fun updateCourse(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Same URL as getCourseOverview without storeEvent, decoded into GetCourseDetailModel.
     */
    @GET("v2/course/{courseId}")
    fun getCourseDetail(@Header("x-access-token") authToken: String?, @Path("courseId") courseId: Int): Observable<GetCourseDetailModel>

    /**
     * folderId, search, courseId and freeContent are dropped when null. limit and offset are
     * always sent.
     */
    @GET("v2/course/content/get")
    fun getBatchContent(@Header("x-access-token") authToken: String?,
                        @Query("folderId") folderId: Int?,
                        @Query("limit") limit: Int,
                        @Query("offset") offset: Int,
                        @Query("search") search: String?,
                        @Query("courseId") courseId: Int?,
                        @Query("freeContent") freeContent: Int?): Observable<GetBatchContentModel>

    /**
     * studentId is omitted when null, leaving only the token.
     */
    @GET("students/dashboard")
    fun getStudentDashboard(@Header("x-access-token") authToken: String?, @Query("studentId") studentId: Int?): Observable<StudentDashboardModel>

    /**
     * Registers a device. removeUserDevice and removeUserDeviceCall send a DELETE with a body to
     * the same users/devices path.
     */
    @Headers("Content-Type: application/json")
    @POST("users/devices")
    fun addUserDevice(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Call form of removeUserDevice; the request is identical.
     */
    @HTTP(method = "DELETE", path = "users/devices", hasBody = true)
    @Headers("Content-Type: application/json")
    fun removeUserDeviceCall(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Call<BaseResponseModel>

    /**
     * Host-root GET of credit info.
     */
    @GET("/credits/info")
    fun getCreditInfo(@Header("x-access-token") token: String?): Observable<CreditInfoModel>

    @DELETE
    fun deleteUrl(@Url url: String): Observable<BaseResponseModel?>?

    @PUT
    fun putUrl(@Url url: String): Observable<BaseResponseModel?>?

    @PUT("v2/notifications")
    fun markAllNotificationsRead(@Header("x-access-token") authToken: String?): Observable<BaseResponseModel>

    @POST
    fun postUrl(@Url url: String): Observable<BaseResponseModel?>?

    @Headers("Content-Type: application/json")
    @POST("tutor/broadcast")
    fun broadcastTutorMessage(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * PUTs the given RequestBody to a full URL. A non-null contentType is sent as Content-Type and
     * overrides the body's media type, and a null one is left out. The raw ResponseBody must be
     * closed by the caller.
     */
    @PUT
    fun uploadFile(@Url url: String?, @Body body: RequestBody?, @Header("Content-Type") contentType: String?): Call<ResponseBody>

    /**
     * Overload of the PATCH startLiveSession above. Passing a JsonObject selects this PUT to
     * v2/live/schedule/update.
     */
    @PUT("v2/live/schedule/update")
    fun startLiveSession(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<CreateOVLiveSessionResponseModel>

    /**
     * Call form. updateSubscriberActivityRx sends the same POST as an Observable.
     */
    @POST("v2/course/content/updateSubscriberActivity")
    fun updateSubscriberActivity(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Call<SubscriberUpdateResponse>

    /**
     * Observable form of updateSubscriberActivity; the URL and body are the same.
     */
    @POST("v2/course/content/updateSubscriberActivity")
    fun updateSubscriberActivityRx(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<SubscriberUpdateResponse>

    /**
     * Both IDs are in the path and the changes are in the JSON body.
     */
    @PATCH("batches/{batchCode}/resources/{videoId}")
    fun updateBatchVideo(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?,
                         @Path("videoId") videoId: Int, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * DELETE with a body on v2/resources/{batchCode}, the same path createBatchVideoFolder POSTs
     * to.
     */
    @HTTP(method = "DELETE", path = "v2/resources/{batchCode}", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteBatchResources(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel?>?

    @PATCH("v2/resources/{batchCode}/{folderId}")
    fun updateBatchVideoFolder(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Path("folderId") folderId: Int, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * POST on the path that deleteBatchResources sends its DELETE to. updateBatchVideoFolder
     * PATCHes a folder under it.
     */
    @POST("v2/resources/{batchCode}")
    fun createBatchVideoFolder(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * courseId is typed Int? but fills the path, so null throws.
     */
    @POST("v2/event/{courseId}")
    fun createCourseEvent(@Header("x-access-token") token: String?,
                          @Path("courseId") courseId: Int?,
                          @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * Adds a video to a batch. The reply shares AddBatchVideoResponseModel with addVideo.
     */
    @Headers("Content-Type: application/json")
    @POST("batches/{batchCode}/resources")
    fun addBatchVideo(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?,
                      @Body jsonObject: JsonObject?): Observable<AddBatchVideoResponseModel>

    /**
     * id is an Int? path value, so a null throws when the request is built.
     */
    @DELETE("v2/live/classes/{id}")
    fun deleteLiveClass(@Header("x-access-token") authToken: String?, @Path("id") id: Int?): Observable<BaseResponseModel>

    /**
     * categoryId is non-null and always sent. The reply is NameIdModel.
     */
    @GET("v2/batch/courses")
    @Headers("Content-Type: application/json")
    fun getBatchCourses(@Header("x-access-token") token: String?, @Query(value = "categoryId") categoryId: Int): Observable<NameIdModel>

    /**
     * The argument named categoryId is sent as courseId. batchId is also required.
     */
    @GET("v2/batch/subjects")
    @Headers("Content-Type: application/json")
    fun getBatchSubjects(@Header("x-access-token") token: String?, @Query(value = "courseId") categoryId: Int, @Query("batchId") batchId: Int): Observable<NameIdModel>

    /**
     * Creates a subject and replies with NameIdModel, so the new entry comes back in the list form
     * the subject getters use.
     */
    @POST("v2/batch/subject")
    @Headers("Content-Type: application/json")
    fun createBatchSubject(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<NameIdModel>

    /**
     * The body precedes batchCode among the arguments. Retrofit places each by its annotation, not
     * by position.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/batches/create/{batchCode}")
    fun createBatch(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?, @Path("batchCode") batchCode: String?): Observable<BaseResponseModel>

    /**
     * courseId is a string query value, dropped when null.
     */
    @GET("v2/course/recommended/courses")
    fun getBundleRecommendations(@Header("x-access-token") token: String?, @Query("courseId") courseId: String?): Observable<BaseBundleModel>

    /**
     * POST returning a doubly nullable Observable.
     */
    @POST("v2/course/cart/addNew")
    fun addCourseToCart(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<CartResponseModel?>?

    @GET("batches/{batchCode}/check")
    @Headers("Content-Type: application/json")
    fun checkBatch(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?): Observable<JsonObject>

    /**
     * A DELETE with a body on the singular v2/batches/coowner/{batchId}. addBatchFacultyContacts
     * POSTs to the plural coowners/{batchCode}.
     */
    @HTTP(method = "DELETE", path = "v2/batches/coowner/{batchId}", hasBody = true)
    @Headers("Content-Type: application/json")
    fun removeBatchCoowner(@Header("x-access-token") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Replies with AddFacultyContactsModel, the model the caretaker add methods also use.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/batches/coowners/{batchCode}")
    fun addBatchFacultyContacts(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body jsonObject: JsonObject?): Observable<AddFacultyContactsModel>

    /**
     * Paged course announcements. search is dropped when null.
     */
    @GET("v2/course/announcement/get/{courseId}")
    fun getCourseAnnouncements(
            @Header("x-access-token") token: String?,
            @Path("courseId") courseId: Int,
            @Query(value = "limit") limit: Int,
            @Query(value = "offset") offset: Int,
            @Query(value = "search") search: String?
    ): Observable<GetAnnouncementResponseModel>

    /**
     * Returned as a Call. The other course announcement methods return Observables.
     */
    @POST("/v2/course/announcement/add/{courseId}")
    fun addCourseAnnouncement(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int,
                               @Body body: JsonObject?): Call<BaseResponseModel>

    /**
     * Both IDs are in the path and the edit is in the body.
     */
    @PATCH("v2/course/announcement/update/{courseId}/{announcementId}")
    fun updateCourseAnnouncement(@Header("x-access-token") token: String?,
                                 @Path("courseId") courseId: Int,
                                 @Path("announcementId") announcementId: Int,
                                 @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * DELETE with no body, keyed by course and announcement ID.
     */
    @DELETE("v2/course/announcement/delete/{courseId}/{announcementId}")
    fun deleteCourseAnnouncement(@Header("x-access-token") token: String?,
                                 @Path("courseId") courseId: Int,
                                 @Path("announcementId") announcementId: Int): Observable<BaseResponseModel>

    @POST("/v2/course/announcement/reseller/update/{courseId}/{announcementId}")
    fun updateCourseAnnouncementReseller(@Header("x-access-token") token: String?,
                                         @Path("courseId") courseId: Int,
                                         @Path("announcementId") announcementId: Int,
                                         @Query("accept") accept: Int): Call<BaseResponseModel>

    /**
     * Pending content updates for a course. acceptCourseContentUpdate POSTs the acceptance.
     */
    @GET("v2/course/content/updates/get/{courseId}")
    fun getCourseUpdates(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<GetCourseUpdatesModel>

    /**
     * Host-root POST returning a doubly nullable Observable.
     */
    @POST("/v2/course/shared/addCourseToLibrary")
    fun addCourseToLibrary(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel?>?

    @POST("/v2/course/content/updates/accept/{courseId}")
    fun acceptCourseContentUpdate(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int): Observable<BaseResponseModel?>?

    @PUT("v2/course/shared/permissions/{courseId}")
    fun updateSharedCoursePermissions(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Body jsonObject: JsonObject?): Observable<BaseResponseModel?>?

    @POST("/v2/course/like/update")
    fun updateLike(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<LikeResponseModel?>?

    @GET("v2/course/{courseId}")
    fun getCourseOverview(@Header("x-access-token") authToken: String?, @Path("courseId") courseId: Int?, @Query("storeEvent") storeEvent: Boolean?): Observable<GetOverviewModel>


    /**
     * The only method here whose body is a non-null JsonObject, so null is ruled out at compile
     * time. It sends no token header.
     */
    @POST("v3/guest/login")
    fun login(@Body body: JsonObject): Observable<JsonObject>

    /**
     * Host-root POST of a feature status change.
     */
    @POST("/v2/course/feature/status/update")
    fun updateCourseFeature(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * PUT on v2/course/status. The reply decodes into PublishUnpublishResponseModel.
     */
    @PUT("v2/course/status")
    fun publishCourse(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<PublishUnpublishResponseModel>

    /**
     * Replies with NameIdModel rather than the base response.
     */
    @POST("/v2/course/subcategory")
    fun updateCategory(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<NameIdModel>

    /**
     * Host-root POST of the recommendation notice.
     */
    @POST("/v2/course/recommend/notify")
    fun notifyRecommendedCourse(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    @GET("/v2/course/recommend/users")
    fun getRecommendedUsers(
            @Header("x-access-token") authToken: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("recommendCourseId") recommendCourseId: Int,
            @Query("search") search: String?,
            @QueryMap filters: Map<String, String>?
    ): Observable<RecommendUserResponseModel>

    /**
     * subjectId and batchId are both non-null and always sent. The reply is NameIdModel.
     */
    @GET("v2/tests/chapters")
    @Headers("Content-Type: application/json")
    fun getSubjectsForCourse(@Header("x-access-token") token: String?, @Query("subjectId") subjectId: Int, @Query("batchId") batchId: Int): Observable<NameIdModel>

    /**
     * Both IDs are in the path: tests/chapters/{chapterId}/batchId/{batchId}.
     */
    @GET("tests/chapters/{chapterId}/batchId/{batchId}")
    @Headers("Content-Type: application/json")
    fun getTopics(@Header("x-access-token") token: String?, @Path("chapterId") chapterId: Int, @Path("batchId") batchId: Int): Observable<TopicsModel>

    /**
     * createBatchClass (POST) and updateBatchClass (PATCH) share v2/batch/class. deleteBatchClass
     * uses v2/batch/class/{classId}.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/batch/class")
    fun createBatchClass(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * PATCH on the same path that createBatchClass POSTs to.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v2/batch/class")
    fun updateBatchClass(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<BaseResponseModel>

    /**
     * The trailing slash in v2/batch/class/ makes this URL differ from the create and update path.
     * batchId and day are always sent.
     */
    @GET("v2/batch/class/")
    @Headers("Content-Type: application/json")
    fun getBatchClassTimings(
            @Header("x-access-token") token: String?,
            @Query("batchId") batchId: Int,
            @Query("day") day: Int
    ): Observable<BatchTimingModel>

    /**
     * DELETE keyed by classId in the path.
     */
    @DELETE("v2/batch/class/{classId}")
    @Headers("Content-Type: application/json")
    fun deleteBatchClass(
            @Header("x-access-token") token: String?,
            @Path("classId") classId: Int
    ): Observable<BaseResponseModel>

    /**
     * sessionId is an Int? path value, so null throws.
     */
    @DELETE("v2/live/delete/{sessionId}")
    fun deleteLiveSession(@Header("x-access-token") token: String?, @Path("sessionId") sessionId: Int?): Observable<BaseResponseModel>

    /**
     * PATCH of one batch test, with the JSON Content-Type overriding the body's type.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v2/batches/tests/{batchTestId}")
    fun updateBatchTest(@Header("x-access-token") token: String?, @Path("batchTestId") batchTestId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Both path values are required; batchTestId cannot be null despite its type.
     */
    @GET("v2/batches/tests/students/{batchCode}/{batchTestId}")
    fun getStudentsArray(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Path("batchTestId") batchTestId: Int?
    ): Observable<StudentsArrayModel>

    /**
     * POSTs study material for a batch as a JSON body.
     */
    @POST("v2/batches/{batchCode}/study-material")
    fun addStudyMaterial(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * ownerType is dropped when null. The reply is NameIdModel.
     */
    @GET("v2/batch/coowner/{batchCode}")
    @Headers("Content-Type: application/json")
    fun getBatchCoowner(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Query("ownerType") ownerType: Int?): Observable<NameIdModel>

    @PATCH("v2/live/classes/session/end/{sessionId}")
    fun endLiveSession(@Header("x-access-token") authToken: String?, @Path("sessionId") sessionId: Int, @Query("tutorOffline") tutorOffline: Int?): Observable<SessionEndResponseModel>

    /**
     * studentId is optional. batchCode is required as a path value.
     */
    @GET("students/dashboard/batches/{batchCode}")
    fun getStudentBatchDashboard(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query(value = "studentId") studentId: Int?
    ): Observable<StudentBatchTestModel>

    /**
     * Creates a practice test. createPracticeTestById updates one by ID.
     */
    @POST("v3/batches/tests/create")
    fun createPracticeTest(
            @Header("x-access-token") authToken: String?,
            @Body body: JsonObject?
    ): Observable<CreatedPracticeTestResponse>

    /**
     * Host-root GET of the grade settings that updateGradeSettings changes.
     */
    @GET("/v2/batches/tests/grades/stats")
    fun getGradeStats(@Header("x-access-token") authToken: String?): Observable<GradeResponse>

    /**
     * testId is a String path value and contentId an Int one. studentId is dropped when null.
     */
    @GET("v2/course/content/testStats/{courseId}/{testId}/{contentId}")
    @Headers("Content-Type: application/json")
    fun getCourseTestStats(@Header("x-access-token") token: String?,
                           @Path("courseId") courseId: Int,
                           @Path("testId") testId: String?,
                           @Path("contentId") contentId: Int,
                           @Query("studentId") studentId: Int?): Observable<StudentTestStatsModelv2>

    /**
     * Same reply model as fetchStoreTabs. Neither method sends a cacheKey.
     */
    @POST("/cams/graph-api")
    fun fetchCourseStoreTabs(@Body body: JsonObject?): Observable<FetchStoreTabsResponseModel>

    /**
     * Sends the same host-root POST as addEnquiryCaretakerContacts; only the nullability of the
     * return type differs.
     */
    @POST("/v2/enquiry/caretakers")
    fun addEnquiryCaretakers(@Header("x-access-token") token: String?, @Body jsonObject: JsonObject?): Observable<AddFacultyContactsModel>

    /**
     * DELETE keyed by caretakerTutorId in the path.
     */
    @DELETE("/v2/enquiry/caretakers/{caretakerTutorId}")
    fun deleteEnquiryCaretaker(@Header("x-access-token") authToken: String?, @Path("caretakerTutorId") caretakerTutorId: Int): Observable<BaseResponseModel>

    /**
     * Host-root GET; the fee version further down uses a relative path.
     */
    @GET("/v2/enquiry/caretakers")
    fun getEnquiryCaretakers(@Header("x-access-token") token: String?): Observable<GetCaretakersModel>

    /**
     * Relative path, unlike the host-root enquiry caretaker list above.
     */
    @GET("v2/enquiry/caretaker/tutors")
    fun getEnquiryCaretakerTutors(@Header("x-access-token") token: String?): Observable<GetTutorsModel>

    /**
     * Relative v2/fees/caretakers. It resolves under the base URL's path.
     */
    @GET("v2/fees/caretakers")
    fun getFeeCaretakers(@Header("x-access-token") token: String?): Observable<GetCaretakersModel>

    /**
     * Tutors available to the fee caretakers, decoded into GetTutorsModel.
     */
    @GET("v2/fees/caretaker/tutors")
    fun getFeeCaretakerTutors(@Header("x-access-token") token: String?): Observable<GetTutorsModel>

    /**
     * limit and offset are always sent. The other filters, including batchIds as one joined
     * string, are dropped when null.
     */
    @GET("/fees/transactions")
    fun getFeeTransactions(
            @Header("x-access-token") token: String?,
            @Query(value = "type") type: String?,
            @Query(value = "search") search: String?,
            @Query(value = "limit") limit: Int,
            @Query("offset") offset: Int,
            @Query(value = "startDate") startDate: String?,
            @Query(value = "endDate") endDate: String?,
            @Query("tutorId") tutorId: Int?,
            @Query("batchIds") batchIds: String?
    ): Observable<FeeTransactionModel>

    /**
     * The body is a JsonElement, so a JsonArray of structures can be sent. tutorId is added only
     * when non-null.
     */
    @POST("/fees/structure")
    fun createFeeStructure(@Header("x-access-token") token: String?, @Body jsonArray: JsonElement?,
                           @Query("tutorId") tutorId: Int?): Observable<FeeStructurePostModel>

    /**
     * PATCH on the same /fees/structure path, with a JsonObject body.
     */
    @PATCH("/fees/structure")
    fun updateFeeStructure(
            @Header("x-access-token") authToken: String?,
            @Body body: JsonObject?,
            @Query("tutorId") tutorId: Int?
    ): Observable<BaseResponseModel>

    /**
     * Relative v2/fees/caretakers, while addFeeCaretakerContacts POSTs /v2/fees/caretakers from
     * the host root. The two reach the same URL only when the base URL has no path.
     */
    @POST("v2/fees/caretakers")
    fun addFeeCaretakers(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<AddFacultyContactsModel>

    /**
     * Relative DELETE keyed by caretakerTutorId.
     */
    @DELETE("v2/fees/caretakers/{caretakerTutorId}")
    fun deleteFeeCaretaker(@Header("x-access-token") authToken: String?, @Path("caretakerTutorId") caretakerTutorId: Int): Observable<BaseResponseModel>

    /**
     * POST returning a doubly nullable Observable of FeeRecordResponse.
     */
    @POST("/fees/record")
    fun createFeeRecord(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<FeeRecordResponse?>?

    @GET("/fees/record/{recordId}")
    fun getFeeRecord(@Header("x-access-token") authToken: String?, @Path("recordId") recordId: Int, @Query("tutorId") tutorId: Int?): Observable<FeeRecordModel>

    /**
     * PATCH on the same /fees/record path that createFeeRecord POSTs to.
     */
    @PATCH("/fees/record")
    fun updateFeeRecord(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * The body is a JsonElement, so either an object or an array can be posted.
     */
    @POST("/fees/record/payment")
    fun recordFeePayment(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonElement?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * tutorId is dropped when null, leaving only the token.
     */
    @GET("/fees/settings")
    fun getFeeSettings(@Header("x-access-token") authToken: String?, @Query("tutorId") tutorId: Int?): Observable<FeeSettingsModel>

    /**
     * Sends exactly the same request as updateFeeSettingsPatch: same method, path, body and query.
     */
    @PATCH("/fees/settings")
    fun updateFeeSettings(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * Identical request to updateFeeSettings above.
     */
    @PATCH("/fees/settings")
    fun updateFeeSettingsPatch(@Header("x-access-token") authToken: String?, @Body jsonObject: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * As a suspend function returning Response, HTTP error statuses come back with isSuccessful
     * false instead of being thrown, while I/O failures are thrown. The SafetynetData object is
     * serialized by the converter.
     */
    @POST("v3/verifyDevice")
    suspend fun verifyDevice(@Header("x-access-token") authToken: String?, @Body body: SafetynetData?): Response<DeviceAttestationResponse>

    /**
     * type=1 is fixed in the path. Every other filter is nullable and omitted when null.
     */
    @GET("v2/users?type=1")
    fun getSignUps(
            @Header("x-access-token") token: String?,
            @Query("newStudents") newStudents: Int?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query(value = "search") search: String?,
            @Query("signedUp") signedUp: Int?
    ): Observable<SignUpsModel>

    /**
     * Same fixed type=1 route as getSignUps, with batchIdColl as one joined string.
     */
    @GET("v2/users?type=1")
    fun getAllStudents(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query(value = "search") search: String?,
            @Query(value = "batchIdColl") batchIdColl: String?
    ): Observable<AllStudentsResponse>

    /**
     * userIds is a single query string, so several IDs must be joined into it before the call.
     */
    @DELETE("v2/users")
    fun deleteUsers(@Header("x-access-token") token: String?, @Query(value = "userIds") userIds: String?): Observable<BaseResponseModel>

    /**
     * Same v2/users route without a fixed type. Here type is an optional query value.
     */
    @GET("v2/users")
    fun getDeleteUserList(
            @Header("x-access-token") token: String?, @Query("limit") limit: Int?, @Query(
            "offset"
    ) offset: Int?, @Query(value = "type") type: String?, @Query(value = "search") search: String?, @Query(value = "signedUp") signedUp: Int?
    ): Observable<DeleteUserApiModel>

    /**
     * GET of org details, sent with only the token.
     */
    @GET("v2/org/details")
    fun getOrgDetails(@Header("x-access-token") authToken: String?): Observable<OrgDetailsResponse>

    /**
     * Same route as getConversationList but without search. getChatBatchList also uses this route
     * with conversationId.
     */
    @GET("v2/chats/conversationList/get")
    fun searchConversationList(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("filterId") filterId: Int?
    ): Observable<ConversationModelV2>

    /**
     * Host-root POST that creates a conversation, decoded into the same model checkConversation
     * returns.
     */
    @POST("/v2/chats/conversations/add")
    fun addConversation(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<CreateConversationResponse>

    /**
     * Returned as a Call. The reply decodes into UploadResponseModel.
     */
    @POST("v2/users/getS3SignedUrl")
    fun getUploadUrl(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Call<UploadResponseModel>

    /**
     * Sends no token header. Returned as a Call of UploadResponseModelProfile.
     */
    @POST("v2/users/getS3SignedProfileUrl")
    fun getProfileUploadResponse(@Body body: JsonObject?): Call<UploadResponseModelProfile>

    /**
     * Same route as getConversationList, filtered by a required conversationId.
     */
    @GET("v2/chats/conversationList/get")
    fun getChatBatchList(@Header("x-access-token") token: String?, @Query("conversationId") conversationId: Int): Observable<ConversationModelV2>

    /**
     * Graph endpoint card decoded into StatsTilesResponseModel.
     */
    @POST("/cams/graph-api")
    fun fetchStatsTilesCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<StatsTilesResponseModel>

    /**
     * POST returning a doubly nullable Observable.
     */
    @POST("v2/tutors/register")
    fun registerTutor(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel?>?

    @GET("v2/batches/{batchCode}/overview")
    fun getBatchOverview(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?): Observable<BatchDetailResponseModel<BatchList>>

    /**
     * Read side of updateBatchTabSettings, which PATCHes the same path.
     */
    @GET("v2/batch/tabs/{batchCode}")
    fun getBatchTabsOrder(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?): Observable<BatchTabsOrderSettings>

    /**
     * Same request as addEnquiryCaretakers, with nullable return types.
     */
    @POST("/v2/enquiry/caretakers")
    fun addEnquiryCaretakerContacts(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<AddFacultyContactsModel?>?

    @GET
    fun getCourseNameList(@Header("x-access-token") token: String?, @Url url: String?): Observable<CourseListModel>

    /**
     * Host-root POST updating caretakers for several enquiries at once.
     */
    @POST("/v2/enquiries/caretaker/multiple")
    fun updateEnquiryCaretaker(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Host-root POST returning a doubly nullable Observable.
     */
    @POST("/v2/batches/multiple/appDownloads")
    fun postMultipleBatchAppDownloads(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel?>?

    @POST("/v2/fees/caretakers")
    fun addFeeCaretakerContacts(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<AddFacultyContactsModel?>?

    @POST("v2/tags")
    fun createTag(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<NewAddedTagModel?>?

    @DELETE("batches/{batchCode}")
    @Headers("Content-Type: application/json")
    fun deleteBatch(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?): Observable<BaseResponseModel>

    /**
     * Replies with CreateTestOkModel.
     */
    @POST("v2/batches/tests")
    fun createBatchTest(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<CreateTestOkModel>

    /**
     * POST creates a session. updateLiveSession PATCHes the same path, and deleteLiveSessionById
     * deletes /{sessionId} under it.
     */
    @POST("/v2/live/classes/createSession")
    fun createLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<CreateLiveSessionResponseModel>

    /**
     * Host-root POST returning CreateLeadResponse.
     */
    @POST("/v2/fees/ezCred/lead/create")
    fun createEzCreditLead(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<CreateLeadResponse>

    /**
     * Both IDs are in the path. tutorId is dropped when null.
     */
    @PATCH("/enquiries/{enquiryId}/activities/{activityId}")
    fun updateEnquiryActivity(
            @Header("x-access-token") token: String?,
            @Path("enquiryId") enquiryId: Int,
            @Path("activityId") activityId: Int,
            @Body body: JsonObject?,
            @Query("tutorId") tutorId: Int?
    ): Observable<BaseResponseModel>

    /**
     * search and filterId are dropped when null. limit and offset are always sent.
     */
    @GET("v2/chats/conversationList/get")
    fun getConversationList(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("search") search: String?,
            @Query("filterId") filterId: Int?
    ): Observable<ConversationModelV2>

    /**
     * Same PATCH as updateEnquiryDetails; only the nullability of the return type differs.
     */
    @PATCH("/enquiries/{enquiryId}")
    fun updateEnquiry(@Header("x-access-token") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * DELETE with tutorId optional in the query.
     */
    @DELETE("/enquiries/{enquiryId}")
    fun deleteEnquiry(@Header("x-access-token") token: String?, @Path("enquiryId") enquiryId: Int, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * enquiryId goes in the path here. addEnquiryMessage near the end sends it as a query value.
     */
    @POST("v2/enquiry/{enquiryId}/message")
    fun sendEnquiryMessage(@Header("x-access-token") token: String?, @Path("enquiryId") enquiryId: Int, @Query("tutorId") tutorId: Int?, @Body body: JsonObject?): Observable<BaseResponseModel?>?

    @GET("/enquiries/{enquiryId}/history")
    fun getEnquiryHistory(
            @Header("x-access-token") token: String?,
            @Path("enquiryId") enquiryId: Int,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query("tutorId") tutorId: Int?
    ): Observable<EnquiryHistoryList>

    /**
     * Student-specific host-root fee transactions. type and tutorId are optional.
     */
    @GET("/fees/student/{studentId}/transactions")
    fun getStudentFeeTransactions(
            @Header("x-access-token") token: String?,
            @Path("studentId") studentId: Int,
            @Query("type") type: String?,
            @Query("tutorId") tutorId: Int?
    ): Observable<FeeTransactionModel>

    /**
     * idleConversationId, limit and offset are always sent. The string filters are dropped when
     * null.
     */
    @GET("/v2/chats/users/get")
    fun getChatUsers(
            @Header("x-access-token") token: String?,
            @Query("idleConversationId") idleConversationId: Int,
            @Query("search") search: String?,
            @Query("batchId") batchId: String?,
            @Query("courseId") courseId: String?,
            @Query("appDownloads") appDownloads: String?,
            @Query("userType") userType: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<ChatUsersResponseModel>

    /**
     * The body is a typed, non-null ReportAbusiveChat object that the converter serializes.
     */
    @POST("v2/chats/report/conversation/new")
    fun reportConversation(@Header("x-access-token") token: String?, @Body body: ReportAbusiveChat): Observable<BaseResponseModel>

    /**
     * Host-root DELETE under the createSession route.
     */
    @DELETE("/v2/live/classes/createSession/{sessionId}")
    fun deleteLiveSessionById(@Header("x-access-token") token: String?, @Path("sessionId") sessionId: Int): Observable<BaseResponseModel>

    /**
     * All paging values are nullable, so they are left out of the URL when null.
     */
    @GET("/fees/structure")
    fun getFeeStructure(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query("tutorId") tutorId: Int?
    ): Observable<FeeStructureModel>

    /**
     * Every filter is nullable and omitted when null, including batchIdColl as one joined string.
     */
    @GET("/tutors/students")
    fun searchStudents(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query("search") search: String?,
            @Query("ownership") ownership: Int?,
            @Query("tutorId") tutorId: Int?,
            @Query("batchIdColl") batchIdColl: String?
    ): Observable<SearchStudentModel>

    /**
     * Thirteen nullable query values are each dropped when null, so a call with only the token
     * sends a bare v2/enquiries request. activityStatus goes out under the lowercase name
     * activitystatus.
     */
    @GET("v2/enquiries")
    fun getEnquiries(
            @Header("x-access-token") token: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?,
            @Query("sort") sort: String?,
            @Query("search") search: String?,
            @Query("followUpType") followUpType: String?,
            @Query("status") status: String?,
            @Query("tutorId") tutorId: Int?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("source") source: String?,
            @Query("activitystatus") activityStatus: String?,
            @Query("assignedLead") assignedLead: String?,
            @Query("subject") subject: String?
    ): Observable<EnquiryListModel>

    /**
     * isDefault is sent under the query name default.
     */
    @GET("v2/tags")
    fun getTags(
            @Header("x-access-token") token: String?,
            @Query("default") isDefault: Int?,
            @Query("batchCode") batchCode: String?,
            @Query("batchFreeResource") batchFreeResource: Int?
    ): Observable<TagsListModel>

    /**
     * Observable PATCH on the unversioned announcement path. updateBatchAnnouncementCall uses the
     * v2 path.
     */
    @PATCH("batches/{batchCode}/announcements/{announcementId}")
    fun updateBatchAnnouncement(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Path("announcementId") announcementId: Int,
            @Body jsonObject: JsonObject?
    ): Observable<BaseResponseModel>

    /**
     * limit and offset are always sent. tags, sortBy and search are dropped when null.
     */
    @GET("v2/batches/{batchCode}/resources")
    fun getBatchResourceItems(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query("tags") tags: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("sortBy") sortBy: String?,
            @Query("search") search: String?
    ): Observable<ResourceItemModel>

    /**
     * Relative student transactions route. studentId is optional.
     */
    @GET("students/fees/transactions")
    fun getStudentFeeTransactionList(
            @Header("x-access-token") token: String?,
            @Query("type") type: String?,
            @Query("search") search: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("studentId") studentId: Int?
    ): Observable<FeeTransactionModel>

    /**
     * All values are nullable, including limit and offset.
     */
    @GET("/v2/chats/filter/get")
    fun getChatFilters(
            @Header("x-access-token") token: String?,
            @Query("type") type: String?,
            @Query("search") search: String?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?
    ): Observable<FiltersData>

    /**
     * limit and offset are always sent. The string filters are dropped when null.
     */
    @GET("v2/courses")
    fun getCourseList(
            @Header("x-access-token") token: String?,
            @Query("tabCategoryId") tabCategoryId: String?,
            @Query("search") search: String?,
            @Query("sortId") sortId: Int?,
            @Query("filterId") filterId: String?,
            @Query("categoryId") categoryId: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int
    ): Observable<CourseListModel>

    /**
     * The three relative students/fees/summary methods differ only in the fixed type value (paid,
     * unpaid, upcoming) and in the model decoded.
     */
    @GET("students/fees/summary?type=paid")
    fun getStudentPaidFeeSummary(
            @Header("x-access-token") token: String?,
            @Query("search") search: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("studentId") studentId: Int?
    ): Observable<PaidSummaryModel>

    /**
     * Host-root /fees/summary with type=paid fixed. tutorId and batchIds are optional.
     */
    @GET("/fees/summary?type=paid")
    fun getPaidFeeSummary(
            @Header("x-access-token") token: String?,
            @Query("search") search: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("tutorId") tutorId: Int?,
            @Query("batchIds") batchIds: String?
    ): Observable<PaidSummaryModel>

    /**
     * Same suspend Response pattern as verifyDevice. fcmId is dropped when null.
     */
    @GET("v3/getStatus")
    suspend fun getSafetyNetStatus(@Header("x-access-token") authToken: String?, @Query("fcmId") fcmId: String?): Response<DeviceAttestationResponse>

    /**
     * Returned as a Call, so it runs only when executed or enqueued.
     */
    @POST("/v2/course/content/activity/offline")
    fun logOfflineActivity(@Header("x-access-token") token: String?, @Body body: JsonObject?): Call<OfflineActivityResponse>

    /**
     * Call-based POST of a tracking body.
     */
    @POST("v2/users/userTrack")
    fun logNotificationActivity(@Header("x-access-token") token: String?, @Body body: JsonObject?): Call<BaseResponseModel>

    /**
     * Returned as a nullable Call, so callers need a safe call before executing it.
     */
    @POST("v2/batches/announcements/multiple")
    fun createMultipleBatchAnnouncements(@Header("x-access-token") token: String?, @Body body: JsonObject?): Call<BaseResponseModel?>?

    @POST("/v2/chats/conversations/leave")
    fun leaveConversation(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel?>?

    @POST("v2/storeDeeplink")
    fun storeDeeplink(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel?>?

    @POST("v2/enquiries/message")
    fun updateEnquiries(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Relative POST of the cart subscription body.
     */
    @POST("v2/course/cart/subscribe")
    fun subscribeCourseCart(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Host-root chats POST that takes a JSON body.
     */
    @POST("/v2/chats/message/update")
    fun updateChatMessage(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Host-root chats POST that takes a JSON body.
     */
    @POST("/v2/chats/conversations/update")
    fun updateConversation(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Sends no token header and uses the same GenerateOtp reply model as generateOtp.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/otp/retry")
    fun retryOtp(@Body body: JsonObject?): Observable<GenerateOtp>

    /**
     * A GET with both IDs in the path, for example /fees/record/3/instalment/2/reminder. tutorId
     * is dropped when null.
     */
    @GET("/fees/record/{recordId}/instalment/{instalmentId}/reminder")
    fun sendFeeReminder(
            @Header("x-access-token") token: String?,
            @Path("recordId") recordId: Int,
            @Path("instalmentId") instalmentId: Int,
            @Query("tutorId") tutorId: Int?
    ): Observable<SendReminderModel>

    /**
     * Same PATCH as updateEnquiry, with a doubly nullable return.
     */
    @PATCH("/enquiries/{enquiryId}")
    fun updateEnquiryDetails(@Header("x-access-token") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel?>?

    @DELETE("/fees/record/{recordId}")
    fun deleteFeeRecord(@Header("x-access-token") token: String?, @Path("recordId") recordId: Int, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * PATCH with the body listed before batchCode. Retrofit matches each by its annotation.
     */
    @PATCH("v2/batch/tabs/{batchCode}")
    fun updateBatchTabSettings(@Header("x-access-token") token: String?, @Body body: JsonObject?, @Path("batchCode") batchCode: String?): Observable<BaseResponseModel>

    /**
     * batchTestId is an Int? path value and cannot be null. limit and offset are optional.
     */
    @GET("v3/batch/tests/stats/{batchTestId}")
    @Headers("Content-Type: application/json")
    fun getBatchTestStats(
            @Header("x-access-token") token: String?,
            @Path("batchTestId") batchTestId: Int?,
            @Query("limit") limit: Int?,
            @Query("offset") offset: Int?
    ): Observable<BatchStatsModel>

    /**
     * Student view of batch resources. studentId is added only when non-null.
     */
    @GET("v2/students/{batchCode}/resources")
    fun getBatchResources(
            @Header("x-access-token") token: String?,
            @Path("batchCode") batchCode: String?,
            @Query("tags") tags: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("sortBy") sortBy: String?,
            @Query("search") search: String?,
            @Query("studentId") studentId: Int?
    ): Observable<ResourceItemModel>

    /**
     * Relative path with type=unpaid fixed.
     */
    @GET("students/fees/summary?type=unpaid")
    fun getStudentUnpaidFeeSummary(
            @Header("x-access-token") token: String?,
            @Query("search") search: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("studentId") studentId: Int?
    ): Observable<UnpaidSummaryModel>

    /**
     * Host-root path with type=unpaid fixed.
     */
    @GET("/fees/summary?type=unpaid")
    fun getUnpaidFeeSummary(
            @Header("x-access-token") token: String?,
            @Query("search") search: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("tutorId") tutorId: Int?,
            @Query("batchIds") batchIds: String?
    ): Observable<UnpaidSummaryModel>

    /**
     * Call-based POST of the activity body.
     */
    @POST("v2/users/youtube/subscriberActivity")
    fun logYoutubeSubscriberActivity(@Header("x-access-token") token: String?, @Body body: JsonObject?): Call<BaseResponseModel>

    /**
     * Host-root POST that adds an activity to an enquiry.
     */
    @POST("/enquiries/{enquiryId}/activities")
    fun addEnquiryActivity(@Header("x-access-token") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * DELETE keyed by structureId, with tutorId optional.
     */
    @DELETE("/fees/structure/{structureId}")
    fun deleteFeeStructure(@Header("x-access-token") token: String?, @Path("structureId") structureId: Int, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * sessionId is an Int? path value, so null throws.
     */
    @GET("/v2/live/classes/{sessionId}")
    fun getLiveSessionDetails(@Header("x-access-token") token: String?, @Path("sessionId") sessionId: Int?): Observable<GetLiveSessionDetailsResponse>

    /**
     * DELETE keyed by batchCode and announcementId.
     */
    @DELETE("batches/{batchCode}/announcements/{announcementId}")
    fun deleteBatchAnnouncement(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Path("announcementId") announcementId: Int): Observable<BaseResponseModel>

    /**
     * Same GET as getBatchOverview with studentId appended when non-null.
     */
    @GET("v2/batches/{batchCode}/overview")
    fun getBatchOverviewForStudent(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Query("studentId") studentId: Int?): Observable<BatchDetailResponseModel<BatchList>>

    /**
     * Relative path with type=upcoming fixed.
     */
    @GET("students/fees/summary?type=upcoming")
    fun getStudentUpcomingFeeSummary(
            @Header("x-access-token") token: String?,
            @Query("search") search: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("studentId") studentId: Int?
    ): Observable<UpcomingSummaryModel>

    /**
     * Host-root path with type=upcoming fixed.
     */
    @GET("/fees/summary?type=upcoming")
    fun getUpcomingFeeSummary(
            @Header("x-access-token") token: String?,
            @Query("search") search: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("tutorId") tutorId: Int?,
            @Query("batchIds") batchIds: String?
    ): Observable<UpcomingSummaryModel>

    /**
     * conversationId is required. lastMessageId is omitted when null.
     */
    @GET("/v2/chats/conversations/get")
    fun getConversationMessages(@Header("x-access-token") token: String?, @Query("conversationId") conversationId: Int, @Query("lastMessageId") lastMessageId: Int?): Observable<ConversationMessagesResponse>

    /**
     * A DELETE with a body; the videos to remove are listed in the body.
     */
    @HTTP(method = "DELETE", path = "v2/videos", hasBody = true)
    @Headers("Content-Type: application/json")
    fun deleteVideos(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel?>?

    @POST("/enquiries")
    fun createEnquiry(@Header("x-access-token") token: String?, @Body body: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<BaseResponseModel>

    /**
     * orgCode, screen and screenParam are each dropped when null.
     */
    @GET("v2/org/monkey")
    fun getSurveyMonkeyHash(
            @Header("x-access-token") token: String?,
            @Query("orgCode") orgCode: String?,
            @Query("screen") screen: String?,
            @Query("screenParam") screenParam: String?
    ): Observable<SurveyMonkeyHash>

    /**
     * GET of marketing collateral, decoded into GrowResponseModel.
     */
    @GET("v3/marketingCollateral")
    fun getMarketingCollateral(@Header("x-access-token") token: String?): Observable<GrowResponseModel>

    /**
     * Report metadata, decoded into ReportConversationModel.
     */
    @GET("v2/chats/report/meta/get")
    fun getReportConversationMeta(@Header("x-access-token") token: String?): Observable<ReportConversationModel>

    /**
     * Shares GetTutorResponse with getEnquirySubjects and getTutorDetails.
     */
    @GET("/v2/enquiries/sources")
    fun getEnquirySources(@Header("x-access-token") token: String?): Observable<GetTutorResponse>

    /**
     * Host-root GET using the same reply model as getEnquirySources.
     */
    @GET("/v2/enquiries/subjects")
    fun getEnquirySubjects(@Header("x-access-token") token: String?): Observable<GetTutorResponse>

    /**
     * Host-root GET using the same reply model as the enquiry lookups.
     */
    @GET("/v2/tutors/get")
    fun getTutorDetails(@Header("x-access-token") token: String?): Observable<GetTutorResponse>

    /**
     * GET of the schemes, decoded into EzCreditSchemesResponse.
     */
    @GET("v2/fees/ezCred/emi/schemes")
    fun getEzCreditEmiSchemes(@Header("x-access-token") token: String?): Observable<EzCreditSchemesResponse>

    @GET
    fun getUrl(@Url url: String?): Observable<BaseResponseModel?>?

    @GET("conversationContacts")
    fun getConversationContacts(@Header("x-access-token") token: String?): Observable<ChatContactApiModel>

    /**
     * status=created is fixed in the path. tutorId is appended when non-null.
     */
    @GET("v2/enquiries/{enquiryId}/activities?status=created")
    fun getEnquiryActivities(@Header("x-access-token") token: String?, @Path("enquiryId") enquiryId: Int, @Query("tutorId") tutorId: Int?): Observable<EnquiryListActivityModel>

    /**
     * batchId is passed as a string path segment.
     */
    @POST("v2/folders/{batchId}")
    fun createBatchFolder(@Header("x-access-token") token: String?, @Path("batchId") batchId: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Third reader of v2/batches/details, sending only batchType.
     */
    @GET("v2/batches/details")
    fun getBatchDetailsByType(@Header("x-access-token") token: String?, @Query("batchType") batchType: Int?): Observable<TotalBatchesModel>

    /**
     * Graph endpoint coupon deletion, driven entirely by the body.
     */
    @POST("/cams/graph-api")
    fun deleteCoupon(@Body body: JsonObject?): Observable<CouponActionResponse>

    /**
     * Feedback card, separate from fetchCourseFeedbackCard's model.
     */
    @POST("/cams/graph-api")
    fun fetchFeedbackCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<FeedbackBaseResponseModel>

    /**
     * limit and offset are non-null and always sent.
     */
    @GET("v2/changemakers")
    fun getCounsellingDetails(@Header("x-access-token") token: String?, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<CounsellingModel>

    /**
     * Call form of refreshAccessToken: the same POST without a token header, runnable through
     * execute().
     */
    @POST("users/refreshAccessToken")
    fun refreshAccessTokenCall(@Body body: JsonObject?): Call<AuthTokenModel>

    /**
     * Replies with NameIdModelV1.
     */
    @Headers("Content-Type: application/json")
    @POST("tutors/courses")
    fun createTutorCourse(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<NameIdModelV1>

    /**
     * POSTs to the singular v3/{batchId}/homework. getHomeworks lists from the plural
     * v3/{batchId}/homeworks.
     */
    @POST("v3/{batchId}/homework")
    fun createHomework(@Header("x-access-token") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject?): Observable<CreateHomeworkResponseModel>

    /**
     * DELETE keyed by notificationId.
     */
    @DELETE("v2/notifications/{notificationId}")
    fun deleteNotification(@Header("x-access-token") token: String?, @Path("notificationId") notificationId: Int): Observable<BaseResponseModel>

    /**
     * DELETE keyed by id in the path.
     */
    @DELETE("v2/live/video/delete/{id}")
    fun deleteLiveVideo(@Header("x-access-token") token: String?, @Path("id") id: Int): Observable<BaseResponseModel>

    /**
     * POST search with the criteria in the body. It shares SearchStudentModel with the GET
     * searchStudents.
     */
    @Headers("Content-Type: application/json")
    @POST("parents/students/search")
    fun searchStudent(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<SearchStudentModel>

    /**
     * Replies with ArchiveBatchesResponse.
     */
    @PATCH("v2/batches/archive")
    fun archiveBatches(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<ArchiveBatchesResponse>

    /**
     * PATCH on the path createLiveSession POSTs to.
     */
    @PATCH("/v2/live/classes/createSession")
    fun updateLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<CreateLiveSessionResponseModel>

    /**
     * Third method sharing ShareCardBaseResponseModel with fetchReferCard and fetchInviteCard.
     */
    @POST("/cams/graph-api")
    fun fetchShareCard(@Body body: JsonObject?, @Query(value = "cacheKey") cacheKey: String?): Observable<ShareCardBaseResponseModel>

    /**
     * manageAnnouncements is always sent. The reply uses GetBatchesModel, as getBatches does.
     */
    @GET("v2/chats/batchList")
    fun getChatBatches(@Header("x-access-token") token: String?, @Query("manageAnnouncements") manageAnnouncements: Int): Observable<GetBatchesModel>

    // Endpoints the implementation calls under these names; paths as their names imply.
    @PATCH("v2/updateUserSettingsById")
    fun updateUserSettingsById(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * enquiryId is a required query value here, unlike sendEnquiryMessage's path value. orgId is
     * dropped when null.
     */
    @POST("v2/addEnquiryMessage")
    fun addEnquiryMessage(@Header("x-access-token") authToken: String?, @Query("enquiryId") enquiryId: Int, @Body body: JsonObject?, @Query("orgId") orgId: Int?): Observable<BaseResponseModel>

    /**
     * POST returning FeeResponseModel. orgId is optional.
     */
    @POST("v2/getFeeCaretakersForTutor")
    fun getFeeCaretakersForTutor(@Header("x-access-token") authToken: String?, @Body body: JsonObject?, @Query("orgId") orgId: Int?): Observable<FeeResponseModel>

    /**
     * Same shape and reply model as getFeeCaretakersForTutor.
     */
    @POST("v2/addFeeCaretakersForTutor")
    fun addFeeCaretakersForTutor(@Header("x-access-token") authToken: String?, @Body body: JsonObject?, @Query("orgId") orgId: Int?): Observable<FeeResponseModel>

    /**
     * Reminders named in the body. sendFeeReminder targets one instalment through its path.
     */
    @POST("v2/sendFeeReminders")
    fun sendFeeReminders(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * PATCH of a transaction described in the body.
     */
    @PATCH("v2/updateFeeTransaction")
    fun updateFeeTransaction(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * A DELETE with a body, returned as a Call.
     */
    @HTTP(method = "DELETE", path = "v2/deleteAttachmentV2", hasBody = true)
    fun deleteAttachmentV2(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Call<BaseResponseModel>

    /**
     * A DELETE with a body, returned as a Call, like deleteAttachmentV2.
     */
    @HTTP(method = "DELETE", path = "v2/deleteFolderAttachments", hasBody = true)
    fun deleteFolderAttachments(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Call<BaseResponseModel>

    /**
     * batchCode is a query value here and is dropped when null, unlike the path-based batch
     * routes.
     */
    @PATCH("v2/updateBatchResource")
    fun updateBatchResource(@Header("x-access-token") authToken: String?, @Query("batchCode") batchCode: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Replies with NewAddedTagModel, as createTag does.
     */
    @POST("v2/getTagsByName")
    fun getTagsByName(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<NewAddedTagModel>

    /**
     * PATCH of the folder named in the body.
     */
    @PATCH("v2/updateFolderName")
    fun updateFolderName(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "v2/deleteDocumentItem", hasBody = true)
    fun deleteDocumentItem(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * POST of a new resource item.
     */
    @POST("v2/createResourceItem")
    fun createResourceItem(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * PATCH counterpart of createResourceItem.
     */
    @PATCH("v2/updateResourceItem")
    fun updateResourceItem(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * PATCH of caretaker data from the body.
     */
    @PATCH("v2/updateFeeCaretaker")
    fun updateFeeCaretaker(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * batchCode is an optional query value.
     */
    @PATCH("v2/updateBatchFolder")
    fun updateBatchFolder(@Header("x-access-token") authToken: String?, @Query("batchCode") batchCode: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Both values are query parameters dropped when null. removeStudentFromBatch puts them in the
     * path instead.
     */
    @DELETE("v2/deleteBatchStudent")
    fun deleteBatchStudent(@Header("x-access-token") authToken: String?, @Query("batchCode") batchCode: String?, @Query("studentId") studentId: Int?): Observable<BaseResponseModel>

    /**
     * The header argument is named authKey but still sends x-access-token.
     */
    @HTTP(method = "DELETE", path = "v2/deleteChatMessage", hasBody = true)
    fun deleteChatMessage(@Header("x-access-token") authKey: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * The four status checks here differ only in their path.
     */
    @GET("v2/checkUserStatus")
    fun checkUserStatus(@Header("x-access-token") authToken: String?): Observable<BaseResponseModel>

    /**
     * Token-only GET, like checkUserStatus.
     */
    @GET("v2/checkOrgStatus")
    fun checkOrgStatus(@Header("x-access-token") authToken: String?): Observable<BaseResponseModel>

    /**
     * Token-only GET, like checkUserStatus.
     */
    @GET("v2/checkAppStatus")
    fun checkAppStatus(@Header("x-access-token") authToken: String?): Observable<BaseResponseModel>

    /**
     * Token-only GET, like checkUserStatus.
     */
    @GET("v2/checkDeviceStatus")
    fun checkDeviceStatus(@Header("x-access-token") authToken: String?): Observable<BaseResponseModel>

    /**
     * Replies with GenericFiltersModel. type and limit are optional.
     */
    @GET("v2/getDeeplinkSearch")
    fun getDeeplinkSearch(@Header("x-access-token") authKey: String?, @Query("type") type: String?, @Query("limit") limit: Int?): Observable<GenericFiltersModel>

    /**
     * PATCH with the like state in the body.
     */
    @PATCH("v2/updateCourseAnnouncementLike")
    fun updateCourseAnnouncementLike(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * courseId is a required query value.
     */
    @PATCH("v2/updateCourseStatus")
    fun updateCourseStatus(@Header("x-access-token") authToken: String?, @Query("courseId") courseId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Replies with LikeResponseModel, as updateLike does.
     */
    @POST("v2/getCourseLikeStatus")
    fun getCourseLikeStatus(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<LikeResponseModel>

    /**
     * courseId is a required query value.
     */
    @GET("v2/getCourseCategoryStatus")
    fun getCourseCategoryStatus(@Header("x-access-token") authToken: String?, @Query("courseId") courseId: Int): Observable<BaseResponseModel>

    /**
     * userId is a required query value.
     */
    @PATCH("v2/updateUserInfo")
    fun updateUserInfo(@Header("x-access-token") authToken: String?, @Query("userId") userId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    @PATCH("v2/updateUserProfileTab")
    fun updateUserProfileTab(@Header("x-access-token") authToken: String?, @Query("userId") userId: Int, @Query("tabId") tabId: Int): Observable<BaseResponseModel>

    /**
     * Counterpart of addCouponStudents with the same reply model.
     */
    @POST("/cams/graph-api")
    fun removeCouponStudents(@Body body: JsonObject?): Observable<CouponActionResponse>

    /**
     * Replies with CartResponseModel.
     */
    @POST("v2/getCartItems")
    fun getCartItems(@Header("x-access-token") authKey: String?, @Body body: JsonObject?): Observable<CartResponseModel>

    /**
     * PATCH of cart changes from the body.
     */
    @PATCH("v2/updateCart")
    fun updateCart(@Header("x-access-token") authKey: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * PATCH of category post changes from the body.
     */
    @PATCH("v2/updateCategoryPost")
    fun updateCategoryPost(@Header("x-access-token") authToken: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Sends no token header; the reply is the base response.
     */
    @POST("v2/verifyUserAlt")
    fun verifyUserAlt(@Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Sends no token header; the reply is a raw JsonObject.
     */
    @POST("v2/getProfileUploadUrl")
    fun getProfileUploadUrl(@Body body: JsonObject?): Observable<JsonObject>

    /**
     * A DELETE with a body, plus courseId in the query.
     */
    @HTTP(method = "DELETE", path = "v2/removeFacultyCoowner", hasBody = true)
    fun removeFacultyCoowner(@Header("x-access-token") authToken: String?, @Query("courseId") courseId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * liveClassId is a required query value, not a path value.
     */
    @DELETE("v2/deleteLiveClassById")
    fun deleteLiveClassById(@Header("x-access-token") authToken: String?, @Query("liveClassId") liveClassId: Int): Observable<BaseResponseModel>
}
