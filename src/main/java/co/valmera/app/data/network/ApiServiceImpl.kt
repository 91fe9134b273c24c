/*
 * Implements ApiService as a thin dispatcher. The overrides do no work of their own: each one asks
 * the injected NetworkClientsProvider for one of its Retrofit instances, builds an ApiService
 * proxy from it with create, and calls the method of the same name with the arguments unchanged.
 * The getter used (default, call, chat, cards, CMS, secondary, tracker or QL) decides which
 * Retrofit configuration sends the request, while the verb, path and parameter roles come from the
 * annotations declared on ApiService. Nothing is kept between calls except the provider reference.
 * The non-override members at the end hand out other Retrofit interfaces, or the provider itself,
 * for endpoints that ApiService does not declare.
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
import co.valmera.app.data.network.retrofit.ApiResponse

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.HashMap

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Header

/**
 * Scoped as a singleton for the injection graph. Its only field is the provider, and every method
 * builds a fresh proxy per call, so concurrent callers on different threads share nothing through
 * this object except the provider and the Retrofit instances it returns. A caller typed as
 * ApiService can reach only the overrides. batchApi, coupons, clients, sendChatMessage and
 * getStudentList are reachable only through a reference of type ApiServiceImpl.
 */
@Singleton
class ApiServiceImpl @Inject constructor(private val network: NetworkClientsProvider) : ApiService {
    override fun getOrgLoginSettings(
        appCountryCode: String,
        appTimeZone: String,
        timeZoneOffset: Int,
        orgCode: String
    ): Observable<OrgSettingsResponse> {
        // An unauthenticated lookup: the inputs are the app's country code, time zone name, offset
        // and org code, and no token is passed. The offset is a plain Int whose unit is set by the
        // caller and the ApiService declaration, not checked here. The Observable sends nothing
        // until it is subscribed. With Retrofit's RxJava adapter, a non-2xx status then reaches
        // onError as an HttpException rather than arriving in onNext.
        return network.getRetrofit().create(ApiService::class.java)
            .getOrgLoginSettings(appCountryCode, appTimeZone, timeZoneOffset, orgCode)
    }

    override fun getOrgLoginSettingsLiveData(
        appCountryCode: String,
        appTimeZone: String,
        timeZoneOffset: Int,
        orgCode: String
    ): LiveData<ApiResponse<OrgSettingsResponse>> {
        // Takes the same inputs as getOrgLoginSettings but returns LiveData of ApiResponse, and it
        // still goes through getRetrofit. That works only if the default Retrofit instance also
        // has a call adapter factory for LiveData<ApiResponse<T>> next to the Rx one. Without it,
        // Retrofit throws IllegalArgumentException the first time this method is invoked on the
        // proxy. Results go to LiveData observers instead of Rx subscribers.
        return network.getRetrofit().create(ApiService::class.java)
            .getOrgLoginSettingsLiveData(appCountryCode, appTimeZone, timeZoneOffset, orgCode)
    }

    /**
     * Sends whatever device fields the caller put in the JsonObject. This class neither reads nor
     * checks the body, so a null body is passed on as null, and what happens next depends on how
     * ApiService binds the parameter.
     */
    override fun addUserDevice(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).addUserDevice(authToken, body)
    }

    /**
     * The result is a raw JsonObject rather than a typed model. Field names and types are
     * therefore checked only where a caller reads them, so a server-side rename shows up at that
     * read and not while parsing.
     */
    override fun getUserDetails(authToken: String?): Observable<JsonObject> {
        return network.getRetrofit().create(ApiService::class.java).getUserDetails(authToken)
    }

    override fun getOrgDetails(authToken: String?): Observable<OrgDetailsResponse> {
        return network.getRetrofit().create(ApiService::class.java).getOrgDetails(authToken)
    }

    /**
     * The Observable twin of removeUserDeviceCall, with the same arguments. It suits callers
     * already inside an Rx chain. Because the request runs only on subscription, building this
     * Observable and dropping it sends nothing.
     */
    override fun removeUserDevice(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).removeUserDevice(authToken, body)
    }

    /**
     * Returns a Retrofit Call from the call client that has not been executed yet. Nothing is sent
     * until execute(), which blocks the calling thread and must stay off the main thread, or
     * enqueue(). A Call runs once: a second execute or enqueue throws IllegalStateException, so a
     * retry needs clone().
     */
    override fun removeUserDeviceCall(authToken: String?, body: JsonObject?): Call<BaseResponseModel> {
        return network.getCallRetrofit().create(ApiService::class.java).removeUserDeviceCall(authToken, body)
    }

    /**
     * No token parameter. The result is JsonObject rather than a typed model, so the caller reads fields
     * from it directly.
     */
    override fun verifyUser(body: JsonObject?): Observable<JsonObject> {
        // Goes through the default client. verifyUserCall sends through the call client instead,
        // and in this class the two differ only in the client used and the wrapper returned.
        return network.getRetrofit().create(ApiService::class.java).verifyUser(body)
    }

    override fun verifyUserCall(body: JsonObject?): Call<JsonObject> {
        // The Call form of verifyUser on the call client. The same execute-once rule as
        // removeUserDeviceCall applies, and the JsonObject result is read field by field by the
        // caller.
        return network.getCallRetrofit().create(ApiService::class.java).verifyUserCall(body)
    }

    /**
     * There is no token parameter, so the body alone identifies who the OTP is for. generateOtp
     * and retryOtp share their argument and result types, so calling one in place of the other
     * compiles. Only the ApiService mapping tells them apart.
     */
    override fun generateOtp(body: JsonObject?): Observable<GenerateOtp> {
        return network.getRetrofit().create(ApiService::class.java).generateOtp(body)
    }

    override fun retryOtp(body: JsonObject?): Observable<GenerateOtp> {
        return network.getRetrofit().create(ApiService::class.java).retryOtp(body)
    }

    /**
     * No token parameter, and the result is JsonObject, the same as verifyUser.
     */
    override fun registerUser(body: JsonObject?): Observable<JsonObject> {
        return network.getRetrofit().create(ApiService::class.java).registerUser(body)
    }

    override fun getBatchListDetails(@Header("x-access-token") authKey: String?): Observable<BatchListModel> {
        return network.getRetrofit().create(ApiService::class.java).getBatchListDetails(authKey)
    }

    override fun getBatchDetailsByType(authToken: String?, type: Int?): Observable<TotalBatchesModel> {
        return network.getRetrofit().create(ApiService::class.java).getBatchDetailsByType(authToken, type)
    }

    /**
     * The result type is generic, BatchDetailResponseModel<BatchList>. Retrofit reads the full
     * parameterised return type from the ApiService method at runtime, and that is how the
     * converter knows to build BatchList items. The type argument on the ApiService side has to
     * stay concrete for this to work.
     */
    override fun getBatchOverview(authToken: String?, batchId: String?): Observable<BatchDetailResponseModel<BatchList>> {
        return network.getRetrofit().create(ApiService::class.java).getBatchOverview(authToken, batchId)
    }

    /**
     * Adds a nullable studentId to the inputs of getBatchOverview and returns the same generic
     * model, so code that consumes the result can take either call's output.
     */
    override fun getBatchOverviewForStudent(authToken: String?, batchId: String?, studentId: Int?): Observable<BatchDetailResponseModel<BatchList>> {
        return network.getRetrofit().create(ApiService::class.java).getBatchOverviewForStudent(authToken, batchId, studentId)
    }

    /**
     * Returns the same TotalBatchesModel as getBatchDetailsByType, with an extra tutorId String
     * before the type. The two calls are not interchangeable by position, because the second
     * argument means a different thing in each.
     */
    override fun getTotalBatches(authToken: String?, tutorId: String?, type: Int?): Observable<TotalBatchesModel> {
        return network.getRetrofit().create(ApiService::class.java).getTotalBatches(authToken, tutorId, type)
    }

    /**
     * filter is the only paging-free selector here. For page-based results,
     * getTutorBatchesForTutor takes page and limit instead, and both return BatchBaseListModel.
     */
    override fun getTutorBatches(authToken: String?, tutorId: String?, filter: Int?): Observable<BatchBaseListModel> {
        return network.getRetrofit().create(ApiService::class.java).getTutorBatches(authToken, tutorId, filter)
    }

    /**
     * Paged by page and limit rather than offset, so a value passed in the third position is taken
     * as a page number. page and limit are both Int?, so passing them in the wrong order still
     * compiles.
     */
    override fun getTutorBatchesForTutor(authToken: String?, tutorId: String?, page: Int?, limit: Int?): Observable<BatchBaseListModel> {
        return network.getRetrofit().create(ApiService::class.java).getTutorBatchesForTutor(authToken, tutorId, page, limit)
    }

    /**
     * A token exchange with no auth-token parameter: whatever credential the server needs travels
     * inside the body. The new AuthTokenModel goes back to the caller. Storing it is up to the
     * caller, because this class keeps nothing.
     */
    override fun refreshAccessToken(body: JsonObject?): Observable<AuthTokenModel> {
        return network.getRetrofit().create(ApiService::class.java).refreshAccessToken(body)
    }

    /**
     * The Call form of refreshAccessToken, for code that must get a token in a blocking way
     * through execute(). execute() holds the calling thread until a response or an IOException
     * arrives.
     */
    override fun refreshAccessTokenCall(body: JsonObject?): Call<AuthTokenModel> {
        return network.getCallRetrofit().create(ApiService::class.java).refreshAccessTokenCall(body)
    }

    /**
     * batchId is a non-null Int, while date and limit are nullable. date is a String whose format
     * is agreed between caller and server and is not checked here.
     */
    override fun getAttendanceForBatch(authToken: String?, batchId: Int, date: String?, limit: Int?): Observable<GetAttendanceModel> {
        return network.getRetrofit().create(ApiService::class.java).getAttendanceForBatch(authToken, batchId, date, limit)
    }

    /**
     * submitAttendance and markAttendance take the same argument types (token, Int batch id, body)
     * and return the same model. The compiler therefore cannot catch one being called where the
     * other was meant.
     */
    override fun submitAttendance(authToken: String?, batchId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).submitAttendance(authToken, batchId, body)
    }

    /**
     * Takes only a token and a body, so any batch, student or date identifying which remarks to
     * change has to be carried in the JsonObject.
     */
    override fun updateAttendanceRemarks(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateAttendanceRemarks(authToken, body)
    }

    override fun markAttendance(authToken: String?, batchId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).markAttendance(authToken, batchId, body)
    }

    /**
     * Returned as a Call on the call client, while listing calls such as getBatchAnnouncements are
     * Observables. The result is NoticeHistoryModel, the same model that the announcement history
     * listing returns. unicast is a separate String argument next to the body, not a field inside
     * it.
     */
    override fun createBatchAnnouncement(
        authToken: String?,
        unicast: String?,
        body: JsonObject?
    ): Call<NoticeHistoryModel> {
        return network.getCallRetrofit().create(ApiService::class.java).createBatchAnnouncement(authToken, unicast, body)
    }

    /**
     * The Call twin of updateBatchAnnouncement. Here batchId is Int? and the result is
     * NoticeHistoryEditModel, whereas the Observable form takes a non-null Int and returns only
     * BaseResponseModel.
     */
    override fun updateBatchAnnouncementCall(
        authToken: String?,
        announcementId: String?,
        batchId: Int?,
        body: JsonObject?
    ): Call<NoticeHistoryEditModel> {
        return network.getCallRetrofit().create(ApiService::class.java)
            .updateBatchAnnouncementCall(authToken, announcementId, batchId, body)
    }

    /**
     * limit comes before offset here, while getStudentAnnouncements takes offset first. Example:
     * getBatchAnnouncements(token, id, 20, 40, f) forwards limit 20 and offset 40. The same
     * request through getStudentAnnouncements needs (…, 40, 20, …) in those positions.
     */
    override fun getBatchAnnouncements(authToken: String?, batchId: String?, limit: Int, offset: Int, filter: String?): Observable<NoticeHistoryModel> {
        return network.getRetrofit().create(ApiService::class.java).getBatchAnnouncements(authToken, batchId, limit, offset, filter)
    }

    /**
     * Three non-null Ints follow the token, in the order courseId, announcementId, status. Any two
     * of them swapped still compile, so callers must keep this order. The Call is returned
     * unexecuted from the call client.
     */
    override fun updateCourseAnnouncementReseller(
        authToken: String?,
        courseId: Int,
        announcementId: Int,
        status: Int
    ): Call<BaseResponseModel> {
        return network.getCallRetrofit().create(ApiService::class.java)
            .updateCourseAnnouncementReseller(authToken, courseId, announcementId, status)
    }

    /**
     * Course announcements are keyed by an Int courseId, whereas batch announcements use a String
     * batch id. This one is a Call on the call client, and nothing is sent until it is executed or
     * enqueued.
     */
    override fun addCourseAnnouncement(authToken: String?, courseId: Int, body: JsonObject?): Call<BaseResponseModel> {
        return network.getCallRetrofit().create(ApiService::class.java).addCourseAnnouncement(authToken, courseId, body)
    }

    /**
     * Returns GetAnnouncementResponseModel, not the NoticeHistoryModel used for batch
     * announcements, so the two listings cannot share a result handler without mapping.
     */
    override fun getCourseAnnouncements(
        authToken: String?, courseId: Int,
        limit: Int, offset: Int, filter: String?): Observable<GetAnnouncementResponseModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .getCourseAnnouncements(authToken, courseId, limit, offset, filter)
    }

    /**
     * announcementId is a String? here, while deleteCourseAnnouncement takes Int ids for both
     * course and announcement. Callers must not carry an id over from one kind to the other
     * unconverted.
     */
    override fun deleteBatchAnnouncement(authToken: String?, announcementId: String?, batchId: Int): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).deleteBatchAnnouncement(authToken, announcementId, batchId)
    }

    override fun deleteCourseAnnouncement(
        authToken: String?,
        courseId: Int,
        announcementId: Int
    ): Observable<BaseResponseModel> {
        // courseId and announcementId are both non-null Int and positional, so swapping them
        // compiles and deletes by the wrong pair.
        return network.getRetrofit().create(ApiService::class.java).deleteCourseAnnouncement(authToken, courseId, announcementId)
    }

    override fun updateBatchAnnouncement(authToken: String?, announcementId: String?, batchId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateBatchAnnouncement(authToken, announcementId, batchId, body)
    }

    override fun updateCourseAnnouncement(authToken: String?, courseId: Int, announcementId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateCourseAnnouncement(authToken, courseId, announcementId, body)
    }

    /**
     * Goes through the default client, not the chat client used by the conversation and
     * participant calls further down, even though it concerns chat contacts.
     */
    override fun getConversationContacts(authToken: String?): Observable<ChatContactApiModel> {
        return network.getRetrofit().create(ApiService::class.java).getConversationContacts(authToken)
    }

    /**
     * Has the same signature and result as updateUserSettingsById. Only the method name, and
     * therefore the ApiService mapping, separates the two.
     */
    override fun updateUserSettings(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateUserSettings(authToken, body)
    }

    override fun getPaymentAccounts(authToken: String?): Observable<TutorBankDetailsModel> {
        return network.getRetrofit().create(ApiService::class.java).getPaymentAccounts(authToken)
    }

    /**
     * Returns AddStudentErrorModel rather than the generic BaseResponseModel. The batch is named
     * by its code string, and the students to add travel in the body.
     */
    override fun addStudentsToBatch(authToken: String?, batchCode: String?, body: JsonObject?): Observable<AddStudentErrorModel> {
        return network.getRetrofit().create(ApiService::class.java).addStudentsToBatch(authToken, batchCode, body)
    }

    /**
     * No token parameter: creating a lead passes only the body through the default client.
     */
    override fun createLead(body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createLead(body)
    }

    override fun getBatchCourses(
        authToken: String?,
        tutorId: Int
    ): Observable<NameIdModel> {
        // Courses are looked up by a non-null Int tutorId. The NameIdModel result has the same
        // shape that getBatchSubjects and getBatchCoowner return.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchCourses(authToken, tutorId)
    }

    override fun getBatchSubjects(
        authToken: String?,
        tutorId: Int,
        courseId: Int
    ): Observable<NameIdModel> {
        // getBatchSubjects and getSubjectsForCourse have the same parameter list (token, tutorId,
        // courseId) and the same result type, so only the method chosen decides which endpoint is
        // hit.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchSubjects(authToken, tutorId, courseId)
    }

    override fun getBatchCoowner(
        authToken: String?,
        batchId: String?,
        filter: Int?
    ): Observable<NameIdModel> {
        // batchId is a String here, while the coowner removal in removeBatchCoowner is keyed by an
        // Int coownerId. filter is nullable and forwarded as is.
        return network.getRetrofit().create(ApiService::class.java).getBatchCoowner(authToken,batchId,filter)
    }

    override fun createTutorCourse(authToken: String?, body: JsonObject?): Observable<NameIdModelV1> {
        // Returns NameIdModelV1, whereas the sibling createBatchSubject returns NameIdModel.
        // Results of the two creation calls are not assignable to each other.
        return network.getRetrofit().create(ApiService::class.java).createTutorCourse(authToken, body)
    }

    override fun createBatchSubject(authToken: String?, body: JsonObject?): Observable<NameIdModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .createBatchSubject(authToken, body)
    }

    override fun checkBatch(authToken: String?, code: String?): Observable<JsonObject> {
        // The result is a raw JsonObject, so whatever the check reports is read by the caller
        // field by field, with no typed model in between.
        return network.getRetrofit().create(ApiService::class.java).checkBatch(authToken, code)
    }

    override fun createBatch(authToken: String?, body: JsonObject?, message: String?): Observable<BaseResponseModel> {
        // message is a separate String argument next to the body, not a field inside it. Where it
        // lands in the request is set by the ApiService declaration.
        return network.getRetrofit().create(ApiService::class.java).createBatch(authToken, body, message)
    }

    override fun createBatchClass(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createBatchClass(authToken, body)
    }

    override fun deleteBatchClass(authToken: String?, classId: Int): Observable<BaseResponseModel> {
        // Deletion is keyed only by a non-null Int classId, while creating and updating a class
        // take just a body, so the class id for an update must be inside that body.
        return network.getRetrofit().create(ApiService::class.java).deleteBatchClass(authToken, classId)
    }

    override fun updateBatchClass(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateBatchClass(authToken, body)
    }

    override fun getBatchStudents(
        authToken: String?,
        batchId: String?,
        filter: Int?,
        search: String?,
        limit: Int?,
        offset: Int?,
        filterCoownerId: String?
    ): Observable<StudentListModel> {
        // Paged with nullable limit and offset. search and filterCoownerId are both String?, and
        // filterCoownerId comes last, so passing them in the wrong order still compiles.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchStudents(authToken, batchId, filter, search, limit, offset,filterCoownerId)
    }

    override fun getCourseStudents(
        authToken: String?,
        courseId: Int,
        limit: Int,
        offset: Int,
        filterType: String?
    ): Observable<StudentListModel> {
        // Unlike getBatchStudents, limit and offset are non-null here and the course is an Int id.
        // filterType is the only free-text selector.
        return network.getRetrofit().create(ApiService::class.java)
            .getCourseStudents(authToken, courseId, limit, offset, filterType)
    }

    override fun getBatchSettings(authToken: String?, batchCode: String?): Observable<BatchSettingsModel> {
        // Batch settings are keyed by the batch code string, not the numeric batch id used by the
        // timing calls below.
        return network.getRetrofit().create(ApiService::class.java).getBatchSettings(authToken, batchCode)
    }

    override fun getBatchClassTimings(authToken: String?, batchId: Int, orgId: Int): Observable<BatchTimingModel> {
        // Both batchId and orgId are non-null Ints in this order. A swapped pair compiles and asks
        // for another batch's timings.
        return network.getRetrofit().create(ApiService::class.java).getBatchClassTimings(authToken, batchId, orgId)
    }

    override fun getBatchTimingsList(
        authToken: String?,
        batchId: Int,
        fromDate: String?,
        toDate: String?,
        limit: Int,
        offset: Int,
        filter: String?
    ): Observable<BatchTimingModel> {
        // Two date Strings, then non-null limit and offset, then a filter string. The date format
        // is not checked here. fromDate and toDate are adjacent String?, so the compiler cannot
        // catch them reversed.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchTimingsList(authToken, batchId, fromDate, toDate, limit, offset, filter)
    }

    override fun addBatchFacultyContacts(authToken: String?, batchCode: String?, body: JsonObject?): Observable<AddFacultyContactsModel> {
        // Returns AddFacultyContactsModel, the same model that addFeeCaretakers and
        // addEnquiryCaretakers return.
        return network.getRetrofit().create(ApiService::class.java).addBatchFacultyContacts(authToken, batchCode, body)
    }

    override fun addBatchCoowners(
        authToken: String?,
        batchId: String?,
        body: JsonObject?
    ): Observable<AddCoownerResponseV2> {
        // Returns AddCoownerResponseV2 rather than the generic response, and the batch id travels
        // as a String.
        return network.getRetrofit().create(ApiService::class.java).addBatchCoowners(authToken,batchId,body)
    }

    override fun removeBatchCoowner(
        authToken: String?,
        coownerId: Int,
        body: JsonObject?
    ): Observable<BaseResponseModel> {
        // Keyed by a non-null Int coownerId with a body, not by batch id. Any batch context must
        // be inside the body.
        return network.getRetrofit().create(ApiService::class.java).removeBatchCoowner(authToken,coownerId,body)
    }

    override fun updateBatchDetails(authToken: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // updateBatchDetails, updateBatch and addStudyMaterial share one signature (token, String
        // id, body) and one result type. Only the name decides which endpoint is called.
        return network.getRetrofit().create(ApiService::class.java).updateBatchDetails(authToken, batchCode, body)
    }

    override fun deleteBatch(authKey: String?, batchId: String?): Observable<BaseResponseModel> {
        // Takes only the token and a String batch id. No confirmation step or body is involved at
        // this layer.
        return network.getRetrofit().create(ApiService::class.java).deleteBatch(authKey,batchId)
    }

    override fun addStudyMaterial(authToken: String?, batchId: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).addStudyMaterial(authToken, batchId, body)
    }

    override fun updateBatch(authToken: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateBatch(authToken, batchCode, body)
    }

    override fun getSubjectsForCourse(authToken: String?, tutorId: Int, courseId: Int): Observable<NameIdModel> {
        return network.getRetrofit().create(ApiService::class.java).getSubjectsForCourse(authToken, tutorId, courseId)
    }

    override fun getTopics(authToken: String?, tutorId: Int, subjectId: Int): Observable<TopicsModel> {
        // tutorId and subjectId are both non-null Ints in that order, and swapping them still
        // compiles.
        return network.getRetrofit().create(ApiService::class.java).getTopics(authToken, tutorId, subjectId)
    }

    override fun getBatchTests(
        authToken: String?,
        batchId: String?,
        filter: Int?,
        search: String?,
        limit: Int?,
        offset: Int?
    ): Observable<BatchTestModel> {
        // All paging and filter parameters are nullable here, and search sits between filter and
        // limit. Callers pass null for any of them they do not use.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchTests(authToken, batchId, filter, search, limit, offset)
    }

    override fun getBatchTestStats(authToken: String?, batchId: Int?, from: Int?, to: Int?): Observable<BatchStatsModel> {
        // from and to are Int? bounds whose unit and meaning are set by the caller and server.
        // They are adjacent, so the compiler cannot catch them reversed.
        return network.getRetrofit().create(ApiService::class.java).getBatchTestStats(authToken, batchId, from, to)
    }

    override fun createBatchTestStats(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // createBatchTestStats, updateBatchTestStats, addTestStats and updateTestStats share one
        // signature (token, body) and one result. Only the chosen name routes the request.
        return network.getRetrofit().create(ApiService::class.java).createBatchTestStats(authToken, body)
    }

    override fun updateBatchTestStats(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateBatchTestStats(authToken, body)
    }

    override fun addTestStats(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).addTestStats(authToken, body)
    }

    override fun updateTestStats(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateTestStats(authToken, body)
    }

    /**
     * The third argument, forced, is a body of type JsonObject, not a flag.
     */
    override fun deleteBatchTest(authToken: String?, testId: Int, forced: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).deleteBatchTest(authToken, testId, forced)
    }

    /**
     * Token-only read. The whole dashboard arrives as one TutorDashboardModel from the default
     * client.
     */
    override fun getTutorDashboard(authToken: String?): Observable<TutorDashboardModel> {
        return network.getRetrofit().create(ApiService::class.java).getTutorDashboard(authToken)
    }

    override fun getCredits(
        authToken: String?,
        limit: Int,
        offset: Int
    ): Observable<CreditsModel> {
        // limit and offset are non-null Ints in that order, so swapping them still compiles.
        return network.getRetrofit().create(ApiService::class.java).getCredits(authToken, limit, offset)
    }

    override fun getTimetableEvents(
        authToken: String?,
        orgId: String?,
        filter: Int?,
        from: Int,
        to: Int,
        tag: String?,
        search: String?,
        timeZoneOffset: Int
    ): Observable<TimetableEventModel> {
        // Four Ints appear: filter (nullable), then from, to and timeZoneOffset (all non-null). A
        // swapped from and to compiles silently. tag and search are adjacent String? values with
        // the same risk.
        return network.getRetrofit().create(ApiService::class.java)
            .getTimetableEvents(authToken, orgId, filter, from, to, tag, search, timeZoneOffset)
    }

    override fun createTutorEvent(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createTutorEvent(authToken, body)
    }

    override fun updateTutorEvent(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateTutorEvent(authToken, body)
    }

    override fun deleteTutorEvent(authToken: String?, reminderId: Int): Observable<BaseResponseModel> {
        // Deletion is keyed by an Int reminderId, while creating and updating an event take only a
        // body carrying the event's fields.
        return network.getRetrofit().create(ApiService::class.java).deleteTutorEvent(authToken, reminderId)
    }

    override fun broadcastTutorMessage(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Broadcast content and recipients travel entirely in the body. This call only forwards it
        // with the token.
        return network.getRetrofit().create(ApiService::class.java).broadcastTutorMessage(authToken, body)
    }

    override fun getStudentBatchDetails(
        authToken: String?,
        studentId: Int,
        orgId: String?
    ): Observable<StudentDetailsModel> {
        // orgId is a String? here, while most org-scoped calls in this class take Int?. Callers
        // must convert before passing.
        return network.getRetrofit().create(ApiService::class.java).getStudentBatchDetails(authToken, studentId, orgId)
    }

    /**
     * The body here is a plain String?, not JsonObject. It is forwarded without any conversion in this
     * class.
     */
    override fun removeStudentFromBatch(
        authToken: String?,
        batchId: Int,
        body: String?
    ): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .removeStudentFromBatch(authToken, batchId, body)
    }

    override fun updateUserSettingsById(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Has the same signature as updateUserSettings, so the compiler cannot tell the two apart.
        // The name picks the endpoint.
        return network.getRetrofit().create(ApiService::class.java).updateUserSettingsById(authToken, body)
    }

    override fun removeParentFromStudent(authToken: String?, studentId: Int, parentId: Int): Observable<BaseResponseModel> {
        // studentId comes before parentId, and both are non-null Ints. Reversing them compiles and
        // targets the wrong link.
        return network.getRetrofit().create(ApiService::class.java).removeParentFromStudent(authToken, studentId, parentId)
    }

    override fun addStudentParent(authKey: String?,
                                  body: JsonObject?, studentId: Int): Observable<BaseResponseModel> {
        // The body comes before studentId, unlike most calls here, which put ids first. The types
        // differ, so a swapped order does not compile.
        return network.getRetrofit().create(ApiService::class.java).addStudentParent(authKey, body, studentId)
    }

    override fun addBatchVideo(authKey: String?, batchId: String?, body: JsonObject?): Observable<AddBatchVideoResponseModel> {
        // Returns the same AddBatchVideoResponseModel as addVideo. Here the batch is named by a
        // String id beside the body.
        return network.getRetrofit().create(ApiService::class.java).addBatchVideo(authKey, batchId, body)
    }

    override fun getBatchResourceItems(authKey: String?, batchId: String?, folderId: String?,
                                       limit: Int, offset: Int,
                                       filterType: String?, filterFlag: String?): Observable<ResourceItemModel> {
        // Paging sits in the middle of the list (folderId, limit, offset), followed by filterType
        // and filterFlag as adjacent String? values. getBatchResources has the same list plus a
        // trailing studentId.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchResourceItems(authKey, batchId, folderId, limit, offset, filterType, filterFlag)
    }

    override fun deleteBatchVideo(authToken: String?, batchId: String?, videoId: Int): Observable<BaseResponseModel> {
        // batchId is a String?, while videoId is a non-null Int.
        return network.getRetrofit().create(ApiService::class.java).deleteBatchVideo(authToken, batchId, videoId)
    }

    override fun updateBatchVideo(authKey: String?, batchId: String?, videoId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateBatchVideo(authKey, batchId, videoId, body)
    }

    override fun createEnquiry(authToken: String?, body: JsonObject?, orgId: Int?): Observable<BaseResponseModel> {
        // orgId comes last, after the body, and is nullable. The same token, body, orgId order
        // recurs in the enquiry and fee calls below.
        return network.getRetrofit().create(ApiService::class.java).createEnquiry(authToken, body, orgId)
    }

    override fun updateEnquiry(
        authToken: String?,
        enquiryId: Int,
        body: JsonObject?,
        orgId: Int?
    ): Observable<BaseResponseModel> {
        // updateEnquiry, addEnquiryMessage and addEnquiryActivity share one signature (token, Int
        // enquiryId, body, Int? orgId) and one result, so only the name routes the request.
        // updateEnquiryDetails is similar but names its last argument tutorId.
        return network.getRetrofit().create(ApiService::class.java)
            .updateEnquiry(authToken, enquiryId, body, orgId)
    }

    override fun updateEnquiries(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Bulk form: no enquiry id parameter, so the enquiries to change must be listed in the
        // body.
        return network.getRetrofit().create(ApiService::class.java).updateEnquiries(authToken, body)
    }

    override fun getEnquiries(
        authToken: String?,
        limit: Int?,
        offset: Int?,
        search: String?,
        status: String?,
        fromDate: String?,
        toDate: String?,
        orgId: Int?,
        source: String?,
        subject: String?,
        grade: String?,
        assignedTo: String?,
        followUpFrom: String?,
        followUpTo: String?
    ): Observable<EnquiryListModel> {
        // Fourteen arguments are forwarded by position, eleven of them String? (search, status,
        // two dates, source, subject, grade, assignedTo, two follow-up dates), with orgId among
        // them. Any two adjacent Strings can be swapped without a compile error, so callers should
        // use named arguments.
        return network.getRetrofit().create(ApiService::class.java)
            .getEnquiries(authToken, limit, offset, search, status, fromDate, toDate, orgId, source, subject, grade, assignedTo, followUpFrom, followUpTo)
    }

    override fun getEnquiryActivities(
        authToken: String?,
        enquiryId: Int,
        orgId: Int?
    ): Observable<EnquiryListActivityModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .getEnquiryActivities(authToken, enquiryId, orgId)
    }

    override fun getEnquiryHistory(authToken: String?, enquiryId: Int, limit: Int?, page: Int?, orgId: Int?): Observable<EnquiryHistoryList> {
        // Paged by limit and page, not offset, and limit comes first. A caller passing an offset
        // value here sends it as a page number.
        return network.getRetrofit().create(ApiService::class.java)
            .getEnquiryHistory(authToken, enquiryId, limit, page, orgId)
    }

    override fun addEnquiryMessage(
        authToken: String?,
        enquiryId: Int,
        body: JsonObject?,
        orgId: Int?
    ): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .addEnquiryMessage(authToken, enquiryId, body, orgId)
    }

    override fun updateEnquiryActivity(
        authToken: String?,
        enquiryId: Int,
        activityId: Int,
        body: JsonObject?,
        orgId: Int?
    ): Observable<BaseResponseModel> {
        // Two non-null Int ids in order: enquiryId, then activityId. Swapping them compiles.
        return network.getRetrofit().create(ApiService::class.java)
            .updateEnquiryActivity(authToken, enquiryId, activityId, body, orgId)
    }

    override fun deleteEnquiry(authToken: String?, enquiryId: Int, orgId: Int?): Observable<BaseResponseModel> {
        // Deletion needs the enquiry id and the nullable orgId. The org is passed separately
        // rather than inside a body.
        return network.getRetrofit().create(ApiService::class.java).deleteEnquiry(authToken, enquiryId, orgId)
    }

    override fun addEnquiryActivity(
        authToken: String?,
        enquiryId: Int,
        body: JsonObject?,
        orgId: Int?
    ): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .addEnquiryActivity(authToken, enquiryId, body, orgId)
    }

    override fun getSignUps(
        authToken: String?,
        limit: Int?,
        offset: Int?,
        filter: Int?,
        search: String?,
        sort: Int?
    ): Observable<SignUpsModel> {
        // limit and offset are nullable, and sort is an Int? code at the end. Its values are
        // agreed with the server and are not checked here.
        return network.getRetrofit().create(ApiService::class.java)
            .getSignUps(authToken, limit, offset, filter, search, sort)
    }

    override fun getAllStudents(authToken: String?, limit: Int?, offset: Int?, search: String?, filters: String?): Observable<AllStudentsResponse>
    {
        // filters is a single String? that comes after search, so both are adjacent Strings whose
        // order the compiler cannot check.
        return network.getRetrofit().create(ApiService::class.java).getAllStudents(authToken, limit, offset, search, filters)
    }

    override fun getCreditInfo(authToken: String?): Observable<CreditInfoModel> {
        return network.getRetrofit().create(ApiService::class.java).getCreditInfo(authToken)
    }

    override fun searchStudents(
        authToken: String?,
        limit: Int?,
        offset: Int?,
        search: String?,
        batchesTag: Int?,
        studentTag: Int?,
        feeDueBy: String?
    ): Observable<SearchStudentModel> {
        // batchesTag and studentTag are adjacent Int? codes, and feeDueBy is a String?.
        // searchStudent further down does a search through a body instead and returns the same
        // SearchStudentModel.
        return network.getRetrofit().create(ApiService::class.java)
            .searchStudents(authToken, limit, offset, search, batchesTag, studentTag, feeDueBy)
    }

    override fun getFeeStructure(
        authToken: String?,
        studentId: Int?,
        limit: Int?,
        offset: Int?
    ): Observable<FeeStructureModel> {
        // studentId, limit and offset are all Int?, so the three can be reordered without a
        // compile error.
        return network.getRetrofit().create(ApiService::class.java)
            .getFeeStructure(authToken, studentId, limit, offset)
    }

    override fun getFeeSettings(authToken: String?, orgId: Int?): Observable<FeeSettingsModel> {
        // A single org-scoped read. orgId is nullable and forwarded as given.
        return network.getRetrofit().create(ApiService::class.java).getFeeSettings(authToken, orgId)
    }

    /**
     * The body has type JsonElement, not JsonObject like the other fee calls. The two types are not
     * interchangeable at compile time.
     */
    override fun createFeeStructure(
        authToken: String?,
        body: JsonElement?,
        orgId: Int?
    ): Observable<FeeStructurePostModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .createFeeStructure(authToken, body, orgId)
    }

    override fun getUnpaidFeeSummary(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        search: String?,
        orgId: Int?,
        filter: String?
    ): Observable<UnpaidSummaryModel> {
        // getUnpaidFeeSummary, getPaidFeeSummary and getUpcomingFeeSummary take identical
        // arguments and differ only in return type. Calling the wrong one compiles as long as its
        // result is not assigned to the expected model.
        return network.getRetrofit().create(ApiService::class.java)
            .getUnpaidFeeSummary(authToken, fromDate, toDate, search, orgId, filter)
    }

    override fun getPaidFeeSummary(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        search: String?,
        orgId: Int?,
        filter: String?
    ): Observable<PaidSummaryModel> {
        // Same parameters as the unpaid summary. The result model is what distinguishes it.
        return network.getRetrofit().create(ApiService::class.java)
            .getPaidFeeSummary(authToken, fromDate, toDate, search, orgId, filter)
    }

    override fun getUpcomingFeeSummary(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        search: String?,
        orgId: Int?,
        filter: String?
    ): Observable<UpcomingSummaryModel> {
        // Same parameters again, returning the upcoming-fee model.
        return network.getRetrofit().create(ApiService::class.java)
            .getUpcomingFeeSummary(authToken, fromDate, toDate, search, orgId, filter)
    }

    override fun getFeeTransactions(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        limit: Int,
        offset: Int,
        filter: String?,
        paymentMethod: String?,
        orgId: Int?,
        filterFlag:String?
    ): Observable<FeeTransactionModel> {
        // Nine positional arguments: two date Strings, non-null limit and offset, then filter and
        // paymentMethod as String?, orgId, and filterFlag last. Adjacent String values can be
        // swapped silently.
        return network.getRetrofit().create(ApiService::class.java)
            .getFeeTransactions(authToken, fromDate, toDate, limit, offset, filter, paymentMethod, orgId,filterFlag)
    }

    override fun getFeeCaretakersForTutor(
        authToken: String?,
        body: JsonObject?,
        orgId: Int?
    ): Observable<FeeResponseModel> {
        // A read that sends a body. getFeeCaretakersForTutor and addFeeCaretakersForTutor have the
        // same signature and result type, so only the chosen name tells a fetch from an add.
        return network.getRetrofit().create(ApiService::class.java)
            .getFeeCaretakersForTutor(authToken, body, orgId)
    }

    override fun getFeeRecord(authToken: String?, payId: Int, orgId: Int?): Observable<FeeRecordModel> {
        // payId is a non-null Int, and orgId is optional.
        return network.getRetrofit().create(ApiService::class.java).getFeeRecord(authToken, payId, orgId)
    }

    override fun addFeeCaretakersForTutor(
        authToken: String?,
        body: JsonObject?,
        orgId: Int?
    ): Observable<FeeResponseModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .addFeeCaretakersForTutor(authToken, body, orgId)
    }

    override fun deleteFeeRecord(authToken: String?, payId: Int, orgId: Int?): Observable<BaseResponseModel> {
        // Same keys as getFeeRecord (payId, orgId), returning the generic response.
        return network.getRetrofit().create(ApiService::class.java).deleteFeeRecord(authToken, payId, orgId)
    }

    override fun getStudentSummary(authToken: String?, studentId: Int, orgId: Int?): Observable<StudentSummaryModel> {
        return network.getRetrofit().create(ApiService::class.java).getStudentSummary(authToken, studentId, orgId)
    }

    override fun getStudentFeeTransactions(authToken: String?, studentId: Int, filter: String?,
                                           orgId: Int?): Observable<FeeTransactionModel> {
        // filter and orgId are the only selectors, with no paging. getStudentFeeTransactionList is
        // the paged, date-ranged form and returns the same model.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentFeeTransactions(authToken, studentId, filter, orgId)
    }

    override fun updateFeeSettingsPatch(
        authToken: String?,
        body: JsonObject?,
        orgId: Int?
    ): Observable<BaseResponseModel> {
        // updateFeeSettingsPatch and updateFeeSettings share one signature. The name alone decides
        // which endpoint is hit, and ApiService decides which HTTP verb is used.
        return network.getRetrofit().create(ApiService::class.java)
            .updateFeeSettingsPatch(authToken, body, orgId)
    }

    override fun sendFeeReminder(
        authToken: String?,
        payId: Int,
        studentId: Int,
        orgId: Int?
    ): Observable<SendReminderModel> {
        // payId and studentId are both non-null Ints in that order, and swapping them compiles.
        return network.getRetrofit().create(ApiService::class.java).sendFeeReminder(authToken, payId, studentId, orgId)
    }

    override fun updateFeeSettings(authToken: String?, body: JsonObject?, orgId: Int?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateFeeSettings(authToken, body, orgId)
    }

    override fun updateFeeStructure(authToken: String?, body: JsonObject?, orgId: Int?): Observable<BaseResponseModel> {
        // Shares its signature with updateFeeSettings. Only the name distinguishes the structure
        // update.
        return network.getRetrofit().create(ApiService::class.java).updateFeeStructure(authToken, body, orgId)
    }

    override fun deleteFeeStructure(authToken: String?, id: Int, orgId: Int?): Observable<BaseResponseModel> {
        // The structure is deleted by a non-null Int id, with orgId optional.
        return network.getRetrofit().create(ApiService::class.java).deleteFeeStructure(authToken, id, orgId)
    }

    /**
     * Like createFeeStructure, the body is JsonElement rather than JsonObject.
     */
    override fun recordFeePayment(authToken: String?, body: JsonElement?, orgId: Int?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).recordFeePayment(authToken, body, orgId)
    }

    override fun updateFeeRecord(authToken: String?, body: JsonObject?, tutorId: Int?): Observable<BaseResponseModel> {
        // The third argument is named tutorId, although the parallel fee calls pass orgId in that
        // position. Both are Int?, so mixing them up compiles.
        return network.getRetrofit().create(ApiService::class.java).updateFeeRecord(authToken, body, tutorId)
    }

    override fun sendFeeReminders(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Bulk reminders with only a token and body, returning the generic response.
        // sendFeeReminder is the single, id-keyed form.
        return network.getRetrofit().create(ApiService::class.java).sendFeeReminders(authToken, body)
    }

    override fun updateFeeTransaction(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // No org parameter, unlike the other fee updates, so any scoping must come from the token
        // or the body.
        return network.getRetrofit().create(ApiService::class.java).updateFeeTransaction(authToken, body)
    }

    override fun getChatBatches(authToken: String?, userId: Int): Observable<GetBatchesModel> {
        // Sent through the chat client, while getBatches uses the default client. Both return
        // GetBatchesModel, so swapping them compiles but reaches a different service
        // configuration.
        return network.getChatRetrofit().create(ApiService::class.java).getChatBatches(authToken, userId)
    }

    override fun getBatches(authToken: String?, orgId: Int?): Observable<GetBatchesModel> {
        // Default-client batch list keyed by the nullable orgId.
        return network.getRetrofit().create(ApiService::class.java).getBatches(authToken, orgId)
    }

    override fun deleteAttachment(authToken: String?, body: JsonObject?): Call<BaseResponseModel> {
        // deleteAttachment, deleteAttachmentV2 and deleteFolderAttachments share one Call
        // signature. Each returns an unexecuted Call from the call client that runs once.
        return network.getCallRetrofit().create(ApiService::class.java).deleteAttachment(authToken, body)
    }

    override fun getHomeworks(
        authToken: String?,
        itemId: Int,
        limit: Int,
        offset: Int,
        filter: String?
    ): Observable<HomeworkListModel> {
        // itemId, limit and offset are non-null Ints in this order, so two of them swapped still
        // compile.
        return network.getRetrofit().create(ApiService::class.java)
            .getHomeworks(authToken, itemId, limit, offset, filter)
    }

    override fun getStudentHomeworks(
        authToken: String?,
        batchId: Int,
        limit: Int,
        offset: Int,
        filter: String?,
        studentId: Int?
    ): Observable<HomeworkListModel> {
        // Like getHomeworks but keyed by batchId, with a trailing nullable studentId.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentHomeworks(authToken, batchId, limit, offset, filter, studentId)
    }

    override fun getStudentHomeworkDetailById(
        authToken: String?,
        homeworkId: Int,
        studentId: Int?
    ): Observable<AssignmentStudentDetailModel> {
        // studentId is nullable here, while getStudentHomeworkDetail requires it. Both return
        // AssignmentStudentDetailModel.
        return network.getRetrofit().create(ApiService::class.java).getStudentHomeworkDetailById(authToken, homeworkId, studentId)
    }

    override fun completeHomework(authToken: String?, itemId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // completeHomework, editHomework, resubmitHomework and addHomeworkAttachment share one
        // signature (token, Int itemId, body). Only the name decides the endpoint.
        return network.getRetrofit().create(ApiService::class.java).completeHomework(authToken, itemId, body)
    }

    override fun editHomework(authToken: String?, itemId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).editHomework(authToken, itemId, body)
    }

    override fun getHomeworkDetails(authToken: String?, itemId: Int): Observable<AssignmentDetailModel> {
        // The detail is keyed by itemId alone and returns AssignmentDetailModel, not the
        // per-student model.
        return network.getRetrofit().create(ApiService::class.java).getHomeworkDetails(authToken, itemId)
    }

    override fun getStudentHomeworkDetail(
        authToken: String?,
        homeworkId: Int,
        studentId: Int
    ): Observable<AssignmentStudentDetailModel> {
        // The non-null studentId form of getStudentHomeworkDetailById. Both ids are Ints in the
        // order homeworkId, studentId.
        return network.getRetrofit().create(ApiService::class.java).getStudentHomeworkDetail(authToken, homeworkId, studentId)
    }

    override fun updateHomeworkStatus(authToken: String?, homeworkId: Int, itemId: Int, body: JsonObject?):
            Observable<BaseResponseModel> {
        // homeworkId comes before itemId, and both are non-null Ints, so swapping them compiles.
        return network.getRetrofit().create(ApiService::class.java).updateHomeworkStatus(authToken, homeworkId, itemId, body)
    }

    override fun notifyHomeworkGenerate(authToken: String?, batchId: Int, homeworkId: Int): Observable<BaseResponseModel>
    {
        // batchId comes first, then homeworkId. Both are non-null Ints.
        return network.getRetrofit().create(ApiService::class.java).notifyHomeworkGenerate(authToken, batchId, homeworkId)
    }

    override fun getHomeworkStudents(
        authToken: String?,
        itemId: Int,
        limit: Int,
        offset: Int,
        filter: String?,
        studentId: String?
    ): Observable<AssignmentStudentModel> {
        // studentId is a String? here, while the other homework calls take it as an Int.
        return network.getRetrofit().create(ApiService::class.java)
            .getHomeworkStudents(authToken, itemId, limit, offset, filter, studentId)
    }

    override fun bulkApproveHomework(authToken: String?, homeworkId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // The students to approve travel in the body, keyed by one homeworkId.
        return network.getRetrofit().create(ApiService::class.java).bulkApproveHomework(authToken, homeworkId, body)
    }

    override fun resubmitHomework(authToken: String?, itemId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).resubmitHomework(authToken, itemId, body)
    }

    override fun deleteHomework(authToken: String?, homeworkId: Int): Observable<BaseResponseModel> {
        // Deletion is keyed by homeworkId alone.
        return network.getRetrofit().create(ApiService::class.java).deleteHomework(authToken, homeworkId)
    }

    override fun createHomework(authToken: String?, batchId: Int, body: JsonObject?): Observable<CreateHomeworkResponseModel> {
        // Returns CreateHomeworkResponseModel rather than the generic response, so the created
        // homework comes back typed.
        return network.getRetrofit().create(ApiService::class.java)
            .createHomework(authToken, batchId, body)
    }

    override fun addHomeworkAttachment(authToken: String?, itemId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // Shares its signature with completeHomework and editHomework. The attachment details are
        // in the body.
        return network.getRetrofit().create(ApiService::class.java).addHomeworkAttachment(authToken, itemId, body)
    }

    override fun deleteAttachmentV2(authToken: String?, body: JsonObject?): Call<BaseResponseModel> {
        // Same Call signature as deleteAttachment, sent through the call client.
        return network.getCallRetrofit().create(ApiService::class.java).deleteAttachmentV2(authToken, body)
    }

    override fun getMultilevelFolders(
        authToken: String?, batchId: Int, limit: Int, offset: Int,
        filterType: String?, filterFlag: String?, search: String?, folderId: Int, actionType: Int
    ): Observable<MultilevelFolderResponse> {
        // Nine arguments: batchId, limit and offset, then three Strings (filterType, filterFlag,
        // search), then folderId and actionType as non-null Ints. Either block can be reordered
        // within itself without a compile error.
        return network.getRetrofit().create(ApiService::class.java)
            .getMultilevelFolders(authToken, batchId, limit, offset, filterType, filterFlag, search, folderId, actionType)
    }

    override fun deleteFolderAttachments(authToken: String?, body: JsonObject?): Call<BaseResponseModel> {
        // An unexecuted Call on the call client. The attachments to remove are listed in the body.
        return network.getCallRetrofit().create(ApiService::class.java).deleteFolderAttachments(authToken, body)
    }

    override fun updateBatchResource(authToken: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The batch is named by its code string. The resource change travels in the body.
        return network.getRetrofit().create(ApiService::class.java).updateBatchResource(authToken, batchCode, body)
    }

    override fun getTagsByName(authToken: String?, body: JsonObject?): Observable<NewAddedTagModel> {
        // A lookup by name sent as a body. It returns the same NewAddedTagModel as createTag.
        return network.getRetrofit().create(ApiService::class.java).getTagsByName(authToken, body)
    }

    override fun getTags(authToken: String?, itemId: Int?, status: String?, actionType: Int?): Observable<TagsListModel> {
        // All three filters are nullable and forwarded as given. actionType is an Int? code.
        return network.getRetrofit().create(ApiService::class.java).getTags(authToken, itemId, status, actionType)
    }

    override fun addVideo(authToken: String?, body: JsonObject?): Observable<AddBatchVideoResponseModel> {
        // No batch id parameter, unlike addBatchVideo, so any target folder or batch must be in
        // the body.
        return network.getRetrofit().create(ApiService::class.java).addVideo(authToken, body)
    }

    override fun getFolderDetail(authToken: String?, actionType: Int): Observable<FolderDetailModel> {
        // Keyed only by the Int actionType, with no folder id parameter.
        return network.getRetrofit().create(ApiService::class.java).getFolderDetail(authToken, actionType)
    }

    override fun updateFolderName(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // updateFolderName, deleteFolderItem, deleteDocumentItem, createResourceItem,
        // updateResourceItem, createFolderItem and deleteDocument all share the (token, body)
        // signature and result. Only the name routes each one.
        return network.getRetrofit().create(ApiService::class.java).updateFolderName(authToken, body)
    }

    override fun deleteFolderItem(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).deleteFolderItem(authToken, body)
    }

    override fun deleteDocumentItem(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).deleteDocumentItem(authToken, body)
    }

    override fun createResourceItem(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createResourceItem(authToken, body)
    }

    override fun updateResourceItem(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateResourceItem(authToken, body)
    }

    override fun createFolderItem(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createFolderItem(authToken, body)
    }

    override fun updateFolder(authToken: String?, itemId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // The folder's Int itemId is passed separately from the body. updateVideoFolder has the
        // same shape.
        return network.getRetrofit().create(ApiService::class.java).updateFolder(authToken, itemId, body)
    }

    override fun deleteDocument(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).deleteDocument(authToken, body)
    }

    override fun addFeeCaretakers(authToken: String?, body: JsonObject?): Observable<AddFacultyContactsModel> {
        // The fee-caretaker calls parallel the enquiry-caretaker calls below one for one, with the
        // same argument and result types. Mixing a fee call with an enquiry call compiles.
        return network.getRetrofit().create(ApiService::class.java).addFeeCaretakers(authToken, body)
    }

    override fun deleteFeeCaretaker(authToken: String?, id: Int): Observable<BaseResponseModel> {
        // Removal is keyed by a non-null Int id.
        return network.getRetrofit().create(ApiService::class.java).deleteFeeCaretaker(authToken, id)
    }

    override fun getFeeCaretakers(authToken: String?): Observable<GetCaretakersModel> {
        // Token-only read, returning GetCaretakersModel, the same type as getEnquiryCaretakers.
        return network.getRetrofit().create(ApiService::class.java).getFeeCaretakers(authToken)
    }

    override fun getFeeCaretakerTutors(authToken: String?): Observable<GetTutorsModel> {
        // Token-only read, returning GetTutorsModel, shared with getEnquiryCaretakerTutors.
        return network.getRetrofit().create(ApiService::class.java).getFeeCaretakerTutors(authToken)
    }

    override fun updateFeeCaretaker(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateFeeCaretaker(authToken, body)
    }

    override fun getDeleteUserList(
        authToken: String?,
        limit: Int?,
        offset: Int?,
        search: String?,
        type: String?,
        orgId: Int?
    ): Observable<DeleteUserApiModel> {
        // limit and offset are nullable. search and type are adjacent String?, and orgId comes
        // last.
        return network.getRetrofit().create(ApiService::class.java)
            .getDeleteUserList(authToken, limit, offset, search, type, orgId)
    }

    override fun deleteUsers(authToken:String?, id: String?): Observable<BaseResponseModel> {
        // id is a single String?, so several ids, if the endpoint takes them, must already be
        // joined by the caller.
        return network.getRetrofit().create(ApiService::class.java).deleteUsers(authToken, id)
    }

    override fun getEnquiryCaretakers(authToken: String?): Observable<GetCaretakersModel> {
        // The enquiry counterpart of getFeeCaretakers, with the same result model.
        return network.getRetrofit().create(ApiService::class.java).getEnquiryCaretakers(authToken)
    }

    override fun updateEnquiryCaretaker(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateEnquiryCaretaker(authToken, body)
    }

    override fun addEnquiryCaretakers(authToken: String?, body: JsonObject?): Observable<AddFacultyContactsModel> {
        return network.getRetrofit().create(ApiService::class.java).addEnquiryCaretakers(authToken, body)
    }

    override fun deleteEnquiryCaretaker(authToken: String?, id: Int): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).deleteEnquiryCaretaker(authToken, id)
    }

    override fun getEnquiryCaretakerTutors(authToken: String?): Observable<GetTutorsModel> {
        return network.getRetrofit().create(ApiService::class.java).getEnquiryCaretakerTutors(authToken)
    }

    override fun createCourseEvent(authKey: String?, itemId: Int?, body: JsonObject?): Observable<BaseResponseModel> {
        // itemId is nullable here, and the event fields are in the body.
        return network.getRetrofit().create(ApiService::class.java).createCourseEvent(authKey, itemId, body)
    }

    override fun getFreeResources(
        authToken: String?,
        orgId: Int?,
        folderId: String?,
        filterType: String?,
        search: String?,
        limit: Int,
        offset: Int
    ): Observable<FreeResourceV2ApiModel> {
        // folderId is a String? while orgId is an Int?. limit and offset are non-null and come
        // last.
        return network.getRetrofit().create(ApiService::class.java)
            .getFreeResources(authToken, orgId, folderId, filterType, search, limit, offset)
    }

    override fun getBatchTabsOrder(authToken: String?, batchCode: String?): Observable<BatchTabsOrderSettings> {
        // Keyed by batch code. getCourseTabOrder returns the same BatchTabsOrderSettings keyed by
        // orgId.
        return network.getRetrofit().create(ApiService::class.java).getBatchTabsOrder(authToken, batchCode)
    }

    override fun updateBatchTabSettings(authToken: String?, body: JsonObject?, batchCode: String?): Observable<BaseResponseModel> {
        // The body comes before batchCode, unlike the batch folder updates, which put the code
        // first. The differing types make a swap a compile error.
        return network.getRetrofit().create(ApiService::class.java).updateBatchTabSettings(authToken, body, batchCode)
    }

    override fun createFolder(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // createFolder and createVideoFolder share a signature. The name picks the folder kind.
        return network.getRetrofit().create(ApiService::class.java).createFolder(authToken, body)
    }

    override fun createVideoFolder(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createVideoFolder(authToken, body)
    }

    override fun updateVideoFolder(authToken: String?, itemId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // The video folder's Int itemId is passed beside the body, the same shape as updateFolder.
        return network.getRetrofit().create(ApiService::class.java).updateVideoFolder(authToken, itemId, body)
    }

    override fun getBatchFreeResources(
        authToken: String?,
        batchCode: String?,
        orgId: Int?,
        folderId: String?,
        filterType: String?,
        search: String?,
        limit: Int,
        offset: Int
    ): Observable<FreeResourceV2ApiModel> {
        // Like getFreeResources with a batch code added first. Eight positional arguments in all.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchFreeResources(authToken, batchCode, orgId, folderId, filterType, search, limit, offset)
    }

    override fun createBatchFolder(authToken: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // createBatchFolder, createBatchVideoFolder and updateBatchFolder share (token, batch
        // code, body). Only the name separates them.
        return network.getRetrofit().create(ApiService::class.java).createBatchFolder(authToken, batchCode, body)
    }

    override fun createBatchVideoFolder(authToken: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createBatchVideoFolder(authToken, batchCode, body)
    }

    override fun updateBatchFolder(authToken: String?, batchCode: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateBatchFolder(authToken, batchCode, body)
    }

    override fun updateBatchVideoFolder(authToken: String?, batchCode: String?, folderId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // folderId is a non-null Int here, between the batch code and the body.
        return network.getRetrofit().create(ApiService::class.java).updateBatchVideoFolder(authToken, batchCode, folderId, body)
    }

    override fun getBatchVideoResources(
        authToken: String?,
        batchCode: String?,
        orgId: Int?,
        folderId: String?,
        search: String?,
        limit: Int,
        offset: Int
    ): Observable<FreeResourceV2ApiModel> {
        // No filterType, unlike getBatchFreeResources. Otherwise the arguments come in the same
        // order.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchVideoResources(authToken, batchCode, orgId, folderId, search, limit, offset)
    }

    override fun getSmsRechargeDetails(authToken: String?): Observable<SmsDetailsModel> {
        // SMS recharge details come back as SmsDetailsModel.
        return network.getRetrofit().create(ApiService::class.java).getSmsRechargeDetails(authToken)
    }

    override fun getLiveRechargeDetails(authToken: String?): Observable<LiveStreamResponseModel> {
        // The live recharge details come back as LiveStreamResponseModel, not a recharge-specific
        // model.
        return network.getRetrofit().create(ApiService::class.java).getLiveRechargeDetails(authToken)
    }

    override fun rechargeSms(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // rechargeSms and rechargeLiveVideo share (token, body). The name picks the product.
        return network.getRetrofit().create(ApiService::class.java).rechargeSms(authToken, body)
    }

    override fun rechargeLiveVideo(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).rechargeLiveVideo(authToken, body)
    }

    override fun getStudentAttendance(
        authToken: String?,
        itemId: Int?,
        filter: Int?,
        orgId: Int?,
        studentId: Int?,
        limit: Int,
        offset: Int
    ): Observable<StudentAttendanceModel> {
        // getStudentAttendance and getStudentAttendanceTab take identical arguments and return the
        // same model. Only the name routes the call.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentAttendance(authToken, itemId, filter, orgId, studentId, limit, offset)
    }

    override fun getStudentAttendanceTab(
        authToken: String?,
        itemId: Int?,
        filter: Int?,
        orgId: Int?,
        studentId: Int?,
        limit: Int,
        offset: Int
    ): Observable<StudentAttendanceModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentAttendanceTab(authToken, itemId, filter, orgId, studentId, limit, offset)
    }

    override fun addAttendanceFeedback(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The feedback and its target travel in the body.
        return network.getRetrofit().create(ApiService::class.java).addAttendanceFeedback(authToken, body)
    }

    override fun deleteBatchStudent(authToken: String?, batchCode: String?, studentId: Int?): Observable<BaseResponseModel> {
        // batchCode is a String while studentId is an Int?.
        return network.getRetrofit().create(ApiService::class.java).deleteBatchStudent(authToken, batchCode, studentId)
    }

    override fun getStudentTestStats(
        authToken: String?,
        batchId: String?,
        studentId: Int,
        courseId: Int?
    ): Observable<StudentTestStatsModelv2> {
        // batchId is a String? and courseId an Int?, whereas getCourseTestStats takes courseId as
        // a String?.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentTestStats(authToken, batchId, studentId, courseId)
    }

    override fun getCourseTestStats(authToken: String?, testId: Int, courseId: String?, studentId: Int, limit: Int?): Observable<StudentTestStatsModelv2> {
        // testId, courseId, studentId and limit, returning the same StudentTestStatsModelv2 as
        // getStudentTestStats.
        return network.getRetrofit().create(ApiService::class.java).getCourseTestStats(authToken, testId, courseId, studentId, limit)
    }

    override fun getStudentAnnouncements(
        authKey: String?,
        type: String?,
        offset: Int,
        limit: Int,
        filter: String?,
        id: Int?
    ): Observable<NoticeHistoryModel> {
        // offset comes before limit here, the reverse of getBatchAnnouncements. Example: offset 0,
        // limit 20 must be passed as (…, type, 0, 20, …).
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentAnnouncements(authKey, type, offset, limit, filter, id)
    }

    override fun getStudentsArray(
        authKey: String?,
        batchCode: String?,
        studentId: Int?
    ): Observable<StudentsArrayModel> {
        // Keyed by batch code with an optional studentId.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentsArray(authKey, batchCode, studentId)
    }

    override fun getStudentDashboard(authKey: String?, filter: Int?): Observable<StudentDashboardModel> {
        // The dashboard is selected only by the nullable filter code.
        return network.getRetrofit().create(ApiService::class.java).getStudentDashboard(authKey, filter)
    }

    override fun getStudentBatchDashboard(
        authToken: String?,
        batchId: String?,
        studentId: Int?
    ): Observable<StudentBatchTestModel> {
        // batchId is a String? and studentId an Int?.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentBatchDashboard(authToken, batchId, studentId)
    }

    override fun getTestLink(authToken: String?, itemId: Int): Observable<TestLinkModel> {
        // Returns TestLinkModel for one Int itemId.
        return network.getRetrofit().create(ApiService::class.java).getTestLink(authToken, itemId)
    }

    override fun getBatchResources(
        authToken: String?,
        batchId: String?,
        folderId: String?,
        limit: Int,
        offset: Int,
        filterType: String?,
        flag: String?,
        studentId: Int?
    ): Observable<ResourceItemModel> {
        // Same arguments as getBatchResourceItems plus a trailing nullable studentId. flag sits
        // where that call has filterFlag.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchResources(authToken, batchId, folderId, limit, offset, filterType, flag, studentId)
    }

    override fun getStudentUnpaidFeeSummary(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        filter: String?,
        studentId: Int?
    ): Observable<UnpaidSummaryModel> {
        // The per-student unpaid, paid and upcoming summaries take identical arguments. They
        // differ only in return type.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentUnpaidFeeSummary(authToken, fromDate, toDate, filter, studentId)
    }

    override fun getStudentPaidFeeSummary(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        filter: String?,
        studentId: Int?
    ): Observable<PaidSummaryModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentPaidFeeSummary(authToken, fromDate, toDate, filter, studentId)
    }

    override fun getStudentUpcomingFeeSummary(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        filter: String?,
        studentId: Int?
    ): Observable<UpcomingSummaryModel> {
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentUpcomingFeeSummary(authToken, fromDate, toDate, filter, studentId)
    }

    override fun getStudentFeeTransactionList(
        authToken: String?,
        fromDate: String?,
        toDate: String?,
        limit: Int,
        offset: Int,
        filter: String?,
        paymentMethod: String?,
        studentId: Int?
    ): Observable<FeeTransactionModel> {
        // Paged form of the student fee transactions. fromDate, toDate, filter and paymentMethod
        // are String? values in fixed positions.
        return network.getRetrofit().create(ApiService::class.java)
            .getStudentFeeTransactionList(authToken, fromDate, toDate, limit, offset, filter, paymentMethod, studentId)
    }

    override fun updateUserDetails(authToken: String?, userId: Int?, body: JsonObject?): Observable<BaseResponseModel> {
        // userId is nullable and passed separately from the body.
        return network.getRetrofit().create(ApiService::class.java).updateUserDetails(authToken, userId, body)
    }

    override fun searchStudent(authToken: String?, body: JsonObject?): Observable<SearchStudentModel> {
        // A body-driven search returning the same SearchStudentModel as the parameter-driven
        // searchStudents.
        return network.getRetrofit().create(ApiService::class.java).searchStudent(authToken, body)
    }

    override fun updateStudentParent(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The student and parent ids are not separate parameters, so they have to be in the body.
        return network.getRetrofit().create(ApiService::class.java).updateStudentParent(authToken, body)
    }

    override fun getYoutubeVideoDetails(authToken: String?, body: JsonObject?): Observable<YoutubeItemModel> {
        // The video reference is sent in the body, and the resolved details return as
        // YoutubeItemModel.
        return network.getRetrofit().create(ApiService::class.java).getYoutubeVideoDetails(authToken, body)
    }

    override fun checkForceUpdate(authToken: String?, appVersion: String?, platform: String?): Observable<ForceUpdateModel> {
        // appVersion and platform are adjacent String?, so reversing them compiles.
        return network.getRetrofit().create(ApiService::class.java).checkForceUpdate(authToken, appVersion, platform)
    }

    override fun getCounsellingDetails(authToken: String?, userId: Int, type: Int): Observable<CounsellingModel> {
        // userId and type are both non-null Ints.
        return network.getRetrofit().create(ApiService::class.java).getCounsellingDetails(authToken, userId, type)
    }

    override fun getSurveyMonkeyHash(
        unicast: String?,
        dateRange: String?,
        req: String?,
        surveyUrl: String?
    ): Observable<SurveyMonkeyHash> {
        // No auth token. The four String? arguments (unicast, dateRange, req, surveyUrl) are
        // forwarded by position.
        return network.getRetrofit().create(ApiService::class.java)
            .getSurveyMonkeyHash(unicast, dateRange, req, surveyUrl)
    }

    override fun updateBatchTest(authKey: String?, testId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // testId is a non-null Int, and the fields to change are in the body.
        return network.getRetrofit().create(ApiService::class.java).updateBatchTest(authKey, testId, body)
    }

    override fun createBatchTest(authToken: String?, body: JsonObject?): Observable<CreateTestOkModel> {
        // Returns CreateTestOkModel rather than the generic response.
        return network.getRetrofit().create(ApiService::class.java).createBatchTest(authToken, body)
    }

    override fun createPracticeTest(authToken: String?, body: JsonObject?): Observable<CreatedPracticeTestResponse> {
        // Returns CreatedPracticeTestResponse. createPracticeTestById returns the same type with a
        // batch id added.
        return network.getRetrofit().create(ApiService::class.java)
            .createPracticeTest(authToken, body)
    }

    override fun createPracticeTestById(authKey: String?, batchId: Int, body: JsonObject?): Observable<CreatedPracticeTestResponse> {
        return network.getRetrofit().create(ApiService::class.java).createPracticeTestById(authKey, batchId, body)
    }

    override fun getTestInstructions(authToken: String?, examResultId: String?): Observable<TestInstructionsResponse> {
        // Sent through the CMS client, as are startTest, evaluateTest and getTestSolutions.
        // examResultId is a String.
        return network.getCmsRetrofit().create(ApiService::class.java).getTestInstructions(authToken, examResultId)
    }

    override fun startTest(authToken: String?, body: JsonObject?): Observable<TestGetResponse> {
        // Test start goes to the CMS client, and the question data returns as TestGetResponse.
        return network.getCmsRetrofit().create(ApiService::class.java).startTest(authToken, body)
    }

    override fun evaluateTest(authToken: String?, body: JsonObject?): Observable<SubmitTestResponse> {
        // Submission for evaluation goes to the CMS client and returns SubmitTestResponse.
        return network.getCmsRetrofit().create(ApiService::class.java).evaluateTest(authToken, body)
    }

    override fun getTestSolutions(
        authToken: String?,
        testId: String?,
        batchId: String?
    ): Observable<TestSolutionResponse> {
        // testId and batchId are both String? here, also on the CMS client.
        return network.getCmsRetrofit().create(ApiService::class.java)
            .getTestSolutions(authToken, testId, batchId)
    }

    override fun getCourseList(
        authToken: String?, orgId: String?,
        categoryType: String?, filterId: Int?,
        search: String?, courseType: String?, limit: Int, offset: Int
    ): Observable<CourseListModel> {
        // orgId is a String?, filterId an Int?. limit and offset are non-null and last.
        return network.getRetrofit().create(ApiService::class.java)
            .getCourseList(authToken, orgId, categoryType, filterId, search, courseType, limit, offset)
    }

    override fun getCoursesTabList(authToken: String?): Observable<TabsListModel> {
        // Token-only read of the course tab list.
        return network.getRetrofit().create(ApiService::class.java).getCoursesTabList(authToken)
    }

    override fun getCourseTabOrder(authToken: String?, orgId: Int?): Observable<BatchTabsOrderSettings> {
        return network.getRetrofit().create(ApiService::class.java).getCourseTabOrder(authToken, orgId)
    }

    override fun getCourseDetail(authToken: String?, courseId: Int): Observable<GetCourseDetailModel> {
        // Keyed by a non-null Int courseId.
        return network.getRetrofit().create(ApiService::class.java).getCourseDetail(authToken, courseId)
    }

    override fun deleteCourse(authToken: String?, courseId: Int): Observable<BaseResponseModel> {
        // Deletion is keyed by courseId alone.
        return network.getRetrofit().create(ApiService::class.java).deleteCourse(authToken, courseId)
    }

    override fun getCourseUpdates(authToken: String?, courseId: Int): Observable<GetCourseUpdatesModel> {
        // Returns GetCourseUpdatesModel for one course.
        return network.getRetrofit().create(ApiService::class.java).getCourseUpdates(authToken, courseId)
    }

    override fun getBatchContent(
        authToken: String?, courseId: Int?, limit: Int,
        offset: Int, batchName: String?, positionVersion: Int?, filterId: Int?
    ): Observable<GetBatchContentModel> {
        // courseId, positionVersion and filterId are Int?, while limit and offset are non-null
        // Ints. Five Ints in the list can be reordered without a compile error.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchContent(authToken, courseId, limit, offset, batchName, positionVersion, filterId)
    }

    override fun getCourseOverview(authToken: String?, courseId: Int?, isCoowner: Boolean?): Observable<GetOverviewModel> {
        // isCoowner is a nullable Boolean and is forwarded as given, null included.
        return network.getRetrofit().create(ApiService::class.java).getCourseOverview(authToken, courseId, isCoowner)
    }

    override fun updateCourseCoowner(authToken: String?, courseId: Int?, body: JsonObject?): Observable<BaseResponseModel> {
        // courseId is nullable here, unlike most course calls.
        return network.getRetrofit().create(ApiService::class.java).updateCourseCoowner(authToken, courseId, body)
    }

    override fun updateCourse(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateCourse(authToken, body)
    }

    override fun getJwVideoUrl(authToken: String?, path: String?): Observable<JWVideoData> {
        // path is a String forwarded as is and returns JWVideoData.
        return network.getRetrofit().create(ApiService::class.java).getJwVideoUrl(authToken, path)
    }

    override fun updateSubscriberActivityRx(authKey: String?, body: JsonObject?):
            Observable<SubscriberUpdateResponse> {
        // The Observable counterpart of updateSubscriberActivity, on the default client.
        return network.getRetrofit().create(ApiService::class.java).updateSubscriberActivityRx(authKey, body)
    }

    override fun updateSubscriberActivity(authKey: String?, body: JsonObject?): Call<SubscriberUpdateResponse> {
        // The Call form on the call client. It runs once when executed or enqueued.
        return network.getCallRetrofit().create(ApiService::class.java).updateSubscriberActivity(authKey, body)
    }

    override fun logYoutubeSubscriberActivity(authKey: String?, body: JsonObject?): Call<BaseResponseModel> {
        // Unexecuted Call on the call client with the generic response.
        return network.getCallRetrofit().create(ApiService::class.java).logYoutubeSubscriberActivity(authKey, body)
    }

    override fun getNotifications(
        authKey: String?,
        limit: Int,
        offset: Int,
        filterFlag: String?,
        filterType: Int?
    ): Observable<NotificationResponseModel> {
        // limit comes before offset, and both are non-null. filterType is an Int? code.
        return network.getRetrofit().create(ApiService::class.java)
            .getNotifications(authKey, limit, offset, filterFlag, filterType)
    }

    override fun deleteNotification(authToken: String?, nid: Int): Observable<BaseResponseModel> {
        // nid is a non-null Int notification id.
        return network.getRetrofit().create(ApiService::class.java).deleteNotification(authToken, nid)
    }

    override fun getLandingPages(authKey: String?): Observable<LandingScreenBaseResponseModel> {
        // Token-only read of the landing pages.
        return network.getRetrofit().create(ApiService::class.java).getLandingPages(authKey)
    }

    override fun markAllNotificationsRead(authKey: String?): Observable<BaseResponseModel> {
        // No id parameter, so the call covers all notifications for the token's user.
        return network.getRetrofit().create(ApiService::class.java).markAllNotificationsRead(authKey)
    }

    override fun getNotificationReceivers(
        authToken: String?, filter: String?
    ): Observable<NotificationRecipientsModel> {
        // filter is a single String? selector for the recipient list.
        return network.getRetrofit().create(ApiService::class.java).getNotificationReceivers(authToken, filter)
    }

    override fun createNotificationCall(authToken: String?, body: JsonObject?): Call<BaseResponseModel> {
        // createNotificationCall and createNotification take the same arguments. One returns a
        // Call on the call client, the other an Observable on the default client.
        return network.getCallRetrofit().create(ApiService::class.java).createNotificationCall(authToken, body)
    }

    override fun createNotification(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createNotification(authToken, body)
    }

    override fun updateNotificationCall(
        authToken: String?,
        notificationId: Int,
        body: JsonObject?
    ): Call<BaseResponseModel> {
        // notificationId is a non-null Int, and the change is in the body.
        return network.getCallRetrofit().create(ApiService::class.java).updateNotificationCall(authToken, notificationId, body)
    }

    override fun updateNotificationRead(
        authToken: String?,
        notificationId: Int,
        body: JsonObject?
    ): Observable<BaseResponseModel> {
        // Same arguments as updateNotificationCall but returned as an Observable on the default
        // client.
        return network.getRetrofit().create(ApiService::class.java).updateNotificationRead(authToken, notificationId, body)
    }

    override fun updateNotification(authToken: String?, notId: Int): Observable<BaseResponseModel> {
        // Keyed only by notId, with no body.
        return network.getRetrofit().create(ApiService::class.java).updateNotification(authToken, notId)
    }

    override fun logNotificationActivity(authToken: String?, body: JsonObject?): Call<BaseResponseModel> {
        // Unexecuted Call for logging notification activity.
        return network.getCallRetrofit().create(ApiService::class.java).logNotificationActivity(authToken, body)
    }

    override fun getLeaderboard(
        authToken: String?,
        type: Int,
        limit: Int,
        offset: Int,
        fromDate: String?,
        toDate: String?
    ): Observable<LeaderboardResponse> {
        // type, limit and offset are non-null Ints in order. fromDate and toDate are adjacent
        // Strings.
        return network.getRetrofit().create(ApiService::class.java)
            .getLeaderboard(authToken, type, limit, offset, fromDate, toDate)
    }

    override fun updateTutorProfile(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Profile fields travel in the body.
        return network.getRetrofit().create(ApiService::class.java).updateTutorProfile(authToken , body)
    }

    override fun updateZoomProfile(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Same (token, body) shape as updateTutorProfile.
        return network.getRetrofit().create(ApiService::class.java).updateZoomProfile(authToken, body)
    }

    override fun getTutorDetails(authKey: String?): Observable<GetTutorResponse> {
        // getTutorDetails, getEnquirySources and getEnquirySubjects all return GetTutorResponse
        // from a token alone. Only the name separates them.
        return network.getRetrofit().create(ApiService::class.java)
            .getTutorDetails(authKey)
    }

    override fun getEnquirySources(authKey: String?): Observable<GetTutorResponse> {
        return network.getRetrofit().create(ApiService::class.java)
            .getEnquirySources(authKey)
    }

    override fun getEnquirySubjects(authKey: String?): Observable<GetTutorResponse> {
        return network.getRetrofit().create(ApiService::class.java)
            .getEnquirySubjects(authKey)
    }

    override fun getGradeStats(authKey: String?): Observable<GradeResponse> {
        // Token-only read returning GradeResponse.
        return network.getRetrofit().create(ApiService::class.java)
            .getGradeStats(authKey)
    }

    override fun updateGradeSettings(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Grade settings travel in the body.
        return network.getRetrofit().create(ApiService::class.java).updateGradeSettings(authToken, body)
    }

    override fun getConversationList(
        authKey: String?,
        offset: Int,
        limit: Int,
        filterFlag: String?,
        filterType: Int?
    ): Observable<ConversationModelV2> {
        // Sent through the chat client. offset comes before limit here, and both are non-null.
        return network.getChatRetrofit().create(ApiService::class.java)
            .getConversationList(authKey, offset, limit, filterFlag, filterType)
    }

    override fun getChatBatchList(authKey: String?, batchId: Int): Observable<ConversationModelV2> {
        // Chat client. batchId is a non-null Int.
        return network.getChatRetrofit().create(ApiService::class.java).getChatBatchList(authKey, batchId)
    }

    override fun searchConversationList(
        authKey: String?,
        offset: Int,
        limit: Int,
        filterType: Int?
    ): Observable<ConversationModelV2> {
        // Chat client. offset comes first, then limit.
        return network.getChatRetrofit().create(ApiService::class.java)
            .searchConversationList(authKey, offset, limit, filterType)
    }

    override fun getChatUsers(
        authKey: String?, limit: Int, filterFlag: String?, filterIds: String?,
        skipIds: String?, selectedUserType: String?, tabType: String?,
        offset: Int, filterType: Int
    ): Observable<ChatUsersResponseModel> {
        // Chat client with nine arguments. limit is second but offset is eighth, and four adjacent
        // String? filters (filterIds, skipIds, selectedUserType, tabType) can be swapped silently.
        return network.getChatRetrofit().create(ApiService::class.java)
            .getChatUsers(authKey, limit, filterFlag, filterIds, skipIds, selectedUserType, tabType, offset, filterType)
    }

    override fun addConversation(authKey: String?, body: JsonObject?): Observable<CreateConversationResponse> {
        // Chat client. Returns CreateConversationResponse, the same model as checkConversation.
        return network.getChatRetrofit().create(ApiService::class.java).addConversation(authKey, body)
    }

    override fun getBottomTabs(authToken: String?): Observable<BottomTabsResponse> {
        // Default client. Token-only read of the bottom tabs.
        return network.getRetrofit().create(ApiService::class.java).getBottomTabs(authToken)
    }

    override fun getConversationParticipants(
        authKey: String?,
        conversationId: Int,
        search: String?,
        limit: Int,
        offset: Int
    ): Observable<ParticipantsResponseModel> {
        // Chat client. conversationId is a non-null Int, and limit precedes offset.
        return network.getChatRetrofit().create(ApiService::class.java)
            .getConversationParticipants(authKey, conversationId, search, limit, offset)
    }

    override fun checkConversation(authKey: String?, userId: Int): Observable<CreateConversationResponse> {
        // Chat client. Looks up by a non-null Int userId and returns CreateConversationResponse.
        return network.getChatRetrofit().create(ApiService::class.java).checkConversation(authKey, userId)
    }

    override fun getConversationMessages(authKey: String?, limit: Int, offset: Int?): Observable<ConversationMessagesResponse> {
        // Chat client. limit is non-null while offset is Int?, and no conversation id is passed
        // here.
        return network.getChatRetrofit().create(ApiService::class.java).getConversationMessages(authKey, limit, offset)
    }

    override fun updateConversation(authKey: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Chat client. The conversation change travels in the body.
        return network.getChatRetrofit().create(ApiService::class.java).updateConversation(authKey, body)
    }

    override fun updateChatParticipants(
        authKey: String?,
        body: JsonObject?
    ): Observable<BaseResponseModel> {
        // updateChatParticipants, updateChatPermissions, updateChatMessage and deleteChatMessage
        // share (token, body) on the chat client. Only the name routes each one.
        return network.getChatRetrofit().create(ApiService::class.java).updateChatParticipants(authKey, body)
    }

    override fun updateChatPermissions(
        authKey: String?,
        body: JsonObject?
    ): Observable<BaseResponseModel> {
        return network.getChatRetrofit().create(ApiService::class.java).updateChatPermissions(authKey, body)
    }

    override fun updateChatMessage(
        authKey: String?,
        body: JsonObject?
    ): Observable<BaseResponseModel> {
        return network.getChatRetrofit().create(ApiService::class.java).updateChatMessage(authKey, body)
    }

    override fun getChatFilters(
        authKey: String?,
        orgId: String?,
        tutorId: String?,
        filterFlag: Int?,
        filterType: Int?
    ): Observable<FiltersData> {
        // Chat client. orgId and tutorId are String?, while filterFlag and filterType are Int?.
        return network.getChatRetrofit().create(ApiService::class.java)
            .getChatFilters(authKey, orgId, tutorId, filterFlag, filterType)
    }

    override fun deleteChatMessage(authKey: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // Chat client. The message to delete is identified in the body.
        return network.getChatRetrofit().create(ApiService::class.java).deleteChatMessage(authKey, body)
    }

    override fun fetchCards(body: JsonObject?): Observable<FetchCardsResponseModel> {
        // Cards client with no token parameter. The request is entirely the body.
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCards(body)
    }

    override fun fetchContentCarousel(body: JsonObject?, url: String?): Observable<ContentCarouselBaseResponseModel> {
        // Every fetch…Card call below takes a body and a url and goes through the cards client.
        // How url shapes the request is set by the ApiService declaration, and this class forwards
        // it unchanged.
        return network.getCardsRetrofit().create(ApiService::class.java).fetchContentCarousel(body, url)
    }

    override fun fetchLiveClassesCard(body: JsonObject?, url: String?): Observable<LiveClassesMainResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchLiveClassesCard(body, url)
    }

    override fun fetchOnboardingCard(body: JsonObject?, url: String?): Observable<OnboardingProcessModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchOnboardingCard(body, url)
    }

    override fun fetchInfoCard(body: JsonObject?, url: String?): Observable<InfoBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchInfoCard(body, url)
    }

    override fun fetchEzCredCard(body: JsonObject?, url: String?): Observable<EzCredCardResposeModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchEzCredCard(body, url)
    }

    override fun fetchInlineVideoCard(body: JsonObject?, url: String?): Observable<InlineVideoResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchInlineVideoCard(body, url)
    }

    override fun fetchGamesCard(body: JsonObject?, url: String?): Observable<GamesCardResposeModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchGamesCard(body, url)
    }

    override fun fetchShareCard(body: JsonObject?, url: String?): Observable<ShareCardBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchShareCard(body, url)
    }

    override fun fetchInviteCard(body: JsonObject?, url: String?): Observable<ShareCardBaseResponseModel> {
        // fetchShareCard, fetchInviteCard and fetchReferCard share argument and result types
        // (ShareCardBaseResponseModel). Only the name routes them.
        return network.getCardsRetrofit().create(ApiService::class.java).fetchInviteCard(body, url)
    }

    override fun fetchCarouselFeaturedNewCard(body: JsonObject?, url: String?): Observable<CarouselCardNewResponse> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCarouselFeaturedNewCard(body, url)
    }

    override fun fetchStatsTilesCard(body: JsonObject?, url: String?): Observable<StatsTilesResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchStatsTilesCard(body, url)
    }

    override fun fetchKycVideosCard(body: JsonObject?, url: String?): Observable<KycVideoCardResposeModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchKycVideosCard(body, url)
    }

    override fun fetchCarouselEventsCard(body: JsonObject?, url: String?): Observable<CarouselEventsBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCarouselEventsCard(body, url)
    }

    override fun fetchActionCarouselCard(body: JsonObject?, url: String?): Observable<ActionCarouselBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchActionCarouselCard(body, url)
    }

    override fun fetchCarouselCardsWithText(body: JsonObject?, url: String?): Observable<CarouselCardsWithTextBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCarouselCardsWithText(body, url)
    }

    override fun fetchContinueCard(body: JsonObject?, url: String?): Observable<ContinueBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchContinueCard(body, url)
    }

    override fun fetchCarouselFeaturedCard(body: JsonObject?, url: String?): Observable<CarouselFeaturedCardBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCarouselFeaturedCard(body, url)
    }

    override fun fetchCourseListingCard(body: JsonObject?, url: String?): Observable<CourseListingCardBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCourseListingCard(body, url)
    }

    override fun fetchEmptyResourceCard(body: JsonObject?, url: String?): Observable<EmptyResourceBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchEmptyResourceCard(body, url)
    }

    override fun fetchFeedbackCard(body: JsonObject?, url: String?): Observable<FeedbackBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchFeedbackCard(body, url)
    }

    override fun fetchCourseFeedbackCard(body: JsonObject?, url: String?): Observable<CourseFeedbackBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCourseFeedbackCard(body, url)
    }

    override fun fetchFixedCard(body: JsonObject?, url: String?): Observable<FixedBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchFixedCard(body, url)
    }

    override fun fetchFocusContentCard(body: JsonObject?, url: String?): Observable<FocusContentBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchFocusContentCard(body, url)
    }

    override fun fetchListingWithoutFilterCard(body: JsonObject?, url: String?): Observable<ListingWithoutFilterBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchListingWithoutFilterCard(body, url)
    }

    override fun fetchPaymentCarouselCard(body: JsonObject?, url: String?): Observable<PaymentCarouselBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchPaymentCarouselCard(body, url)
    }

    override fun fetchReferCard(body: JsonObject?, url: String?): Observable<ShareCardBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchReferCard(body, url)
    }

    override fun fetchStaggeredTextCard(body: JsonObject?, url: String?): Observable<StaggeredTextBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchStaggeredTextCard(body, url)
    }

    override fun fetchTextListCard(body: JsonObject?, url: String?): Observable<TextListBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchTextListCard(body, url)
    }

    override fun fetchWebViewCard(body: JsonObject?, url: String?): Observable<WebViewBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchWebViewCard(body, url)
    }

    override fun fetchStatsCard(body: JsonObject?, url: String?): Observable<StatsCardBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchStatsCard(body, url)
    }

    override fun fetchStoreTabs(body: JsonObject?): Observable<FetchStoreTabsResponseModel> {
        // No url argument, unlike the card fetches. fetchStoreTabs and fetchCourseStoreTabs share
        // one signature and result.
        return network.getCardsRetrofit().create(ApiService::class.java).fetchStoreTabs(body)
    }

    override fun fetchCourseStoreTabs(body: JsonObject?): Observable<FetchStoreTabsResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchCourseStoreTabs(body)
    }

    override fun fetchSafetyNetCard(body: JsonObject?, url: String?): Observable<SafetyNetBaseResponseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).fetchSafetyNetCard(body, url)
    }

    override fun checkUserStatus(authToken: String?): Observable<BaseResponseModel> {
        // checkUserStatus, checkOrgStatus, checkAppStatus and checkDeviceStatus are token-only
        // calls with the same result type. The name alone picks the check.
        return network.getRetrofit().create(ApiService::class.java).checkUserStatus(authToken)
    }

    override fun checkOrgStatus(authToken: String?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).checkOrgStatus(authToken)
    }

    override fun checkAppStatus(authToken: String?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).checkAppStatus(authToken)
    }

    override fun checkDeviceStatus(authToken: String?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).checkDeviceStatus(authToken)
    }

    override fun getCategories(authToken: String?, genericCache: String?): Observable<GetCategoriesModel> {
        // genericCache is a String? forwarded beside the token.
        return network.getRetrofit().create(ApiService::class.java).getCategories(authToken, genericCache)
    }

    override fun updateCategory(authToken: String?, body: JsonObject?): Observable<NameIdModel> {
        // The category change is in the body, and the result is NameIdModel.
        return network.getRetrofit().create(ApiService::class.java)
            .updateCategory(authToken, body)
    }

    /**
     * offset comes before limit, and type is a third Int right after them, so any two of these can
     * be swapped without a compile error. body is a String map, not JsonObject.
     */
    override fun getRecommendedUsers(
        authToken: String?, offset: Int, limit: Int, type: Int, search: String?,
        body: Map<String, String>?
    ): Observable<RecommendUserResponseModel> {
        // The existing comment covers the ordering. The map itself is forwarded unchanged, and a
        // null map is passed as null.
        return network.getRetrofit().create(ApiService::class.java)
            .getRecommendedUsers(authToken, offset, limit, type, search, body)
    }

    override fun getHomeworkStudentsTab(
        authKey: String?,
        itemId: Int,
        limit: Int,
        offset: String?,
        filterFlag: String?,
        filterType: String?,
        filterValue: String?,
        flag: String?
    ): Observable<TabListResponseDataModel<AssignmentModel>> {
        // offset is a String? here, not an Int. filterFlag, filterType, filterValue and flag are
        // four more adjacent String? values.
        return network.getRetrofit().create(ApiService::class.java).getHomeworkStudentsTab(authKey, itemId, limit, offset, filterFlag, filterType, filterValue, flag)
    }

    override fun getPerformanceDataFiltered(
        authToken: String?,
        userId: Int,
        limit: Int,
        offset: Int,
        filterFlag: String?,
        filterType: String?,
        filterValue: String?,
        actionType: String?,
        flag: String?
    ): Observable<PerformanceResponseModel> {
        // userId, limit and offset are non-null Ints, followed by five String? filters in fixed
        // order.
        return network.getRetrofit().create(ApiService::class.java).getPerformanceDataFiltered(authToken, userId, limit, offset, filterFlag, filterType, filterValue, actionType, flag)
    }

    override fun notifyRecommendedCourse(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The recommendation details are in the body.
        return network.getRetrofit().create(ApiService::class.java).notifyRecommendedCourse(authToken, body)
    }

    override fun getDeeplinkSearch(
        authKey: String?,
        type: String?,
        limit: Int?
    ): Observable<GenericFiltersModel> {
        // Returns GenericFiltersModel, the same type as getGenericFilters and getFilters.
        return network.getRetrofit().create(ApiService::class.java)
            .getDeeplinkSearch(authKey, type, limit)
    }

    override fun getGenericFilters(
        authToken: String?,
        type: Int?,
        id: String?,
        offset: Int?,
        limit: Int?,
        actionType: String?,
        filterType: Int?
    ): Observable<GenericFiltersModel> {
        // type, offset, limit and filterType are Int?, and offset precedes limit.
        return network.getRetrofit().create(ApiService::class.java)
            .getGenericFilters(authToken, type, id, offset, limit, actionType, filterType)
    }

    override fun updateCourseAnnouncementLike(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The like change travels in the body.
        return network.getRetrofit().create(ApiService::class.java).updateCourseAnnouncementLike(authToken, body)
    }

    override fun updateCourseFeature(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateCourseFeature(authToken, body)
    }

    override fun publishCourse(authToken: String?, body: JsonObject?): Observable<PublishUnpublishResponseModel> {
        // Returns PublishUnpublishResponseModel rather than the generic response.
        return network.getRetrofit().create(ApiService::class.java).publishCourse(authToken, body)
    }

    override fun updateCourseStatus(authToken: String?, courseId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // courseId is a non-null Int beside the body.
        return network.getRetrofit().create(ApiService::class.java).updateCourseStatus(authToken, courseId, body)
    }

    override fun getCourseLikeStatus(authToken: String?, body: JsonObject?): Observable<LikeResponseModel> {
        // A body-driven read returning LikeResponseModel, the same type as updateLike.
        return network.getRetrofit().create(ApiService::class.java).getCourseLikeStatus(authToken, body)
    }

    override fun getCourseCategoryStatus(authToken: String?, courseId: Int): Observable<BaseResponseModel> {
        // Keyed by courseId and returns the generic response.
        return network.getRetrofit().create(ApiService::class.java).getCourseCategoryStatus(authToken, courseId)
    }

    override fun getCourseNameList(authToken: String?, filterFlag: String?): Observable<CourseListModel> {
        // Returns CourseListModel, the same type as getCourseList.
        return network.getRetrofit().create(ApiService::class.java).getCourseNameList(authToken, filterFlag)
    }

    override fun getCategoryDeeplink(authKey: String?, categoryId: Int?): Observable<GetCategoryResponseModel> {
        // categoryId is nullable.
        return network.getRetrofit().create(ApiService::class.java).getCategoryDeeplink(authKey, categoryId)
    }

    override fun getBatchesListing(
        authToken: String?,
        limit: Int,
        offset: Int,
        filterFlag: String?,
        search: String?,
        filterVersion: Int?,
        actionType: Int?,
    ):
            Observable<BatchesListingModel> {
        // limit and offset are non-null. filterVersion and actionType are trailing Int? codes.
        return network.getRetrofit().create(ApiService::class.java)
            .getBatchesListing(authToken, limit, offset, filterFlag, search, filterVersion, actionType)
    }

    override fun archiveBatches(
        authKey: String?,
        body: JsonObject?
    ): Observable<ArchiveBatchesResponse> {
        // Returns ArchiveBatchesResponse, and the batches to archive are in the body.
        return network.getRetrofit().create(ApiService::class.java).archiveBatches(authKey, body)
    }

    override fun logOfflineActivity(authToken: String?, body: JsonObject?): Call<OfflineActivityResponse> {
        // Unexecuted Call on the call client returning OfflineActivityResponse.
        return network.getCallRetrofit().create(ApiService::class.java).logOfflineActivity(authToken, body)
    }

    override fun createLiveSession(authToken: String?, body: JsonObject?): Observable<CreateLiveSessionResponseModel> {
        // createLiveSession, updateLiveSession, createScheduledLiveSession and
        // createStudentLiveSession all take (token, body) and return
        // CreateLiveSessionResponseModel. Only the name routes them.
        return network.getRetrofit().create(ApiService::class.java).createLiveSession(authToken, body)
    }

    override fun updateLiveSession(authKey: String?, body: JsonObject?): Observable<CreateLiveSessionResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateLiveSession(authKey, body)
    }

    override fun deleteLiveSession(authToken: String?, liveSessionId: Int?): Observable<BaseResponseModel> {
        // liveSessionId is nullable here, while deleteLiveSessionById takes a non-null Int.
        return network.getRetrofit().create(ApiService::class.java).deleteLiveSession(authToken, liveSessionId)
    }

    override fun getLiveSessionDetails(authToken: String?, liveSessionId: Int?): Observable<GetLiveSessionDetailsResponse> {
        // liveSessionId is nullable.
        return network.getRetrofit().create(ApiService::class.java).getLiveSessionDetails(authToken, liveSessionId)
    }

    override fun getLiveClassesBefore(authToken: String?, batchId: Int?, status: Int?): Observable<LiveDataResponseModel> {
        // batchId and status are both Int?.
        return network.getRetrofit().create(ApiService::class.java).getLiveClassesBefore(authToken, batchId, status)
    }

    override fun createScheduledLiveSession(authToken: String?, body: JsonObject?): Observable<CreateLiveSessionResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createScheduledLiveSession(authToken, body)
    }

    override fun createStudentLiveSession(authToken: String?, body: JsonObject?): Observable<CreateLiveSessionResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).createStudentLiveSession(authToken, body)
    }

    override fun getLiveClassListing(
        authToken: String?,
        limit: Int?,
        offset: Int?,
        filterType: String?,
        filter: Int,
        status: Int
    ): Observable<LiveClassListingResponseModel> {
        // limit and offset are Int?, while filter and status are non-null Ints.
        return network.getRetrofit().create(ApiService::class.java).getLiveClassListing(authToken, limit, offset, filterType, filter, status)
    }

    override fun deleteLiveSessionById(authToken: String?, sessionclassId: Int): Observable<BaseResponseModel> {
        // A non-null Int id.
        return network.getRetrofit().create(ApiService::class.java).deleteLiveSessionById(authToken, sessionclassId)
    }

    override fun endLiveSession(authKey: String?, liveClassId: Int, type: Int?): Observable<SessionEndResponseModel> {
        // endLiveSession and endLiveClass take the same arguments but return different models.
        return network.getRetrofit().create(ApiService::class.java).endLiveSession(authKey, liveClassId, type)
    }

    override fun deleteLiveVideo(authKey: String?, liveClassId: Int): Observable<BaseResponseModel> {
        // A non-null Int liveClassId.
        return network.getRetrofit().create(ApiService::class.java).deleteLiveVideo(authKey, liveClassId)
    }

    override fun getUploadUrl(authToken: String?, body: JsonObject?): Call<UploadResponseModel> {
        // Unexecuted Call on the call client that returns the upload target as
        // UploadResponseModel.
        return network.getCallRetrofit().create(ApiService::class.java).getUploadUrl(authToken, body)
    }

    override fun getProfileUploadResponse(body: JsonObject?): Call<UploadResponseModelProfile> {
        // No token. Call on the call client that returns UploadResponseModelProfile.
        return network.getCallRetrofit().create(ApiService::class.java).getProfileUploadResponse(body)
    }

    override fun uploadFile(url: String?, body: RequestBody?, contentType: String?): Call<ResponseBody> {
        // Sends a raw RequestBody with the given content type and gets the response back as raw
        // ResponseBody, so no converter parses it.
        return network.getCallRetrofit().create(ApiService::class.java).uploadFile(url, body, contentType)
    }

    override fun getUserProfileTabs(authKey: String?, userId: Int): Observable<TabsResponseModel> {
        // userId is a non-null Int.
        return network.getRetrofit().create(ApiService::class.java).getUserProfileTabs(authKey, userId)
    }

    override fun getBatchProgressTabs(
        authKey: String?,
        tutorId: Int,
        offset: Int
    ): Observable<TabListResponseDataModel<BatchProgressModel>> {
        // The generic TabListResponseDataModel is parameterised with BatchProgressModel. tutorId
        // and offset are both non-null Ints.
        return network.getRetrofit().create(ApiService::class.java).getBatchProgressTabs(authKey, tutorId, offset)
    }

    override fun getUserProfileAssignments(
        authKey: String?,
        tutorId: Int,
        offset: Int
    ): Observable<TabListResponseDataModel<AssignmentModel>> {
        // Same shape as getBatchProgressTabs, with AssignmentModel items.
        return network.getRetrofit().create(ApiService::class.java).getUserProfileAssignments(authKey, tutorId, offset)
    }

    override fun getPerformanceData(
        authKey: String?,
        tutorId: Int,
        courseId: Int,
        offset: Int
    ): Observable<PerformanceResponseModel> {
        // tutorId, courseId and offset are non-null Ints in order, so two of them swapped still
        // compile.
        return network.getRetrofit().create(ApiService::class.java).getPerformanceData(authKey, tutorId, courseId, offset)
    }

    override fun getUserInfo(authKey: String?, tutorId: Int, offset: Int): Observable<InfoResponseModel> {
        // tutorId comes before offset.
        return network.getRetrofit().create(ApiService::class.java).getUserInfo(authKey, tutorId, offset)
    }

    override fun updateUserInfo(authToken: String?, userId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // userId is a non-null Int beside the body.
        return network.getRetrofit().create(ApiService::class.java).updateUserInfo(authToken, userId, body)
    }

    override fun getCoursesTab(authKey: String?, tutorId: Int, offset: Int): Observable<CoursesTabResponse> {
        // tutorId comes before offset.
        return network.getRetrofit().create(ApiService::class.java).getCoursesTab(authKey, tutorId, offset)
    }

    override fun getPaymentsTab(
        authKey: String?,
        tutorId: Int,
        offset: Int
    ): Observable<PaymentsResponseModel> {
        // tutorId comes before offset.
        return network.getRetrofit().create(ApiService::class.java).getPaymentsTab(authKey, tutorId, offset)
    }

    override fun updateUserProfileTab(authToken: String?, userId: Int, tabId: Int): Observable<BaseResponseModel> {
        // userId and tabId are non-null Ints.
        return network.getRetrofit().create(ApiService::class.java).updateUserProfileTab(authToken, userId, tabId)
    }

    override fun changeBatchStudentStatus(authKey: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The student status change is in the body.
        return network.getRetrofit().create(ApiService::class.java).changeBatchStudentStatus(authKey, body)
    }

    override fun getCourseListWithFilters(
        authToken: String?,
        limit: Int,
        offset: Int,
        search: String?,
        params: HashMap<String, String>,
        filterparams: HashMap<String, String>
    ): Observable<CourseListModel> {
        // Two HashMaps, params and then filterparams, are forwarded as given. Swapping them
        // compiles because they have the same type.
        return network.getRetrofit().create(ApiService::class.java)
            .getCourseListWithFilters(authToken, limit, offset, search, params, filterparams)
    }

    override fun getOrgCategories(authKey: String?, type: String?): Observable<GetCategoriesModel> {
        // type is a String?.
        return network.getRetrofit().create(ApiService::class.java).getOrgCategories(authKey, type)
    }

    override fun getCouponStudents(body: JsonObject?): Observable<StudentListResponse> {
        // Cards client with no token. The selection criteria are in the body.
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponStudents(body)
    }

    override fun getFilters(authToken: String?, type: String?): Observable<GenericFiltersModel> {
        // Default client. type is a String?.
        return network.getRetrofit().create(ApiService::class.java).getFilters(authToken, type)
    }

    override fun createCoupon(body: JsonObject?): Observable<CouponBaseModel> {
        // The coupon calls from here down take only a body and use the cards client, with no token
        // passed through this class. createCoupon and updateCoupon share a result type.
        return network.getCardsRetrofit().create(ApiService::class.java).createCoupon(body)
    }

    override fun getCourseCoupons(body: JsonObject?): Observable<CourseCouponsModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).getCourseCoupons(body)
    }

    override fun applyCourseCoupon(body: JsonObject?): Observable<CourseCouponApplyModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).applyCourseCoupon(body)
    }

    override fun getCouponList(body: JsonObject?): Observable<CouponListingBaseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponList(body)
    }

    override fun updateCoupon(body: JsonObject?): Observable<CouponBaseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).updateCoupon(body)
    }

    override fun getCouponDetails(body: JsonObject?): Observable<CouponDetailsData> {
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponDetails(body)
    }

    override fun deleteCoupon(body: JsonObject?): Observable<CouponActionResponse> {
        // deleteCoupon, activateCoupon, deactivateCoupon, addCouponStudents and
        // removeCouponStudents share one signature and result, so only the name routes each one.
        return network.getCardsRetrofit().create(ApiService::class.java).deleteCoupon(body)
    }

    override fun activateCoupon(body: JsonObject?): Observable<CouponActionResponse> {
        return network.getCardsRetrofit().create(ApiService::class.java).activateCoupon(body)
    }

    override fun getCouponHistory(body: JsonObject?): Observable<CouponHistoryBaseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponHistory(body)
    }

    override fun checkCouponCode(body: JsonObject?): Observable<CouponResponse> {
        return network.getCardsRetrofit().create(ApiService::class.java).checkCouponCode(body)
    }

    override fun deactivateCoupon(body: JsonObject?): Observable<CouponActionResponse> {
        return network.getCardsRetrofit().create(ApiService::class.java).deactivateCoupon(body)
    }

    override fun addCouponStudents(body: JsonObject?): Observable<CouponActionResponse> {
        return network.getCardsRetrofit().create(ApiService::class.java).addCouponStudents(body)
    }

    override fun removeCouponStudents(body: JsonObject?): Observable<CouponActionResponse> {
        return network.getCardsRetrofit().create(ApiService::class.java).removeCouponStudents(body)
    }

    override fun getCouponAssignedStudents(body: JsonObject?): Observable<CouponStudentBaseModel> {
        // getCouponAssignedStudents and getCouponEligibleStudents share a signature and result
        // type.
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponAssignedStudents(body)
    }

    override fun getCouponEligibleStudents(body: JsonObject?): Observable<CouponStudentBaseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponEligibleStudents(body)
    }

    override fun getCouponRedemptions(body: JsonObject?): Observable<CouponRedemptionBaseModel> {
        return network.getCardsRetrofit().create(ApiService::class.java).getCouponRedemptions(body)
    }

    override fun getBlockedPackages(filterFlag: String?): Observable<BlockedPackagesResponseModel> {
        // Default client with no token. filterFlag is a String?.
        return network.getRetrofit().create(ApiService::class.java).getBlockedPackages(filterFlag)
    }

    /**
     * The payload is a String, not an JsonObject body.
     */
    override fun getBundleRecommendations(authToken: String?, payload: String?): Observable<BaseBundleModel> {
        return network.getRetrofit().create(ApiService::class.java).getBundleRecommendations(authToken, payload)
    }

    override fun getCartItems(authKey: String?, body: JsonObject?): Observable<CartResponseModel> {
        // Cart read with a body, returning CartResponseModel.
        return network.getRetrofit().create(ApiService::class.java).getCartItems(authKey, body)
    }

    override fun subscribeCourseCart(authKey: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // subscribeCourseCart and updateCart share (token, body).
        return network.getRetrofit().create(ApiService::class.java).subscribeCourseCart(authKey, body)
    }

    override fun updateCart(authKey: String?, body: JsonObject?): Observable<BaseResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).updateCart(authKey, body)
    }

    override fun getEzCreditEmiSchemes(clSKey: String?): Observable<EzCreditSchemesResponse> {
        // The single argument clSKey is forwarded unchanged.
        return network.getRetrofit().create(ApiService::class.java).getEzCreditEmiSchemes(clSKey)
    }

    override fun createEzCreditLead(authKey: String?, body: JsonObject?): Observable<CreateLeadResponse> {
        // Returns CreateLeadResponse, not the BaseResponseModel that createLead returns.
        return network.getRetrofit().create(ApiService::class.java).createEzCreditLead(authKey, body)
    }

    override fun getCategoryPosts(authKey: String?, payload: String?): Observable<CategoryResponseModel> {
        // payload is a String, not a JsonObject.
        return network.getRetrofit().create(ApiService::class.java).getCategoryPosts(authKey, payload)
    }

    /**
     * encryptedPayload is an JsonObject body forwarded as given.
     */
    override fun mapOrgCategory(authToken: String?, encryptedPayload: JsonObject?): Observable<CategoryPostResponseModel> {
        return network.getRetrofit().create(ApiService::class.java).mapOrgCategory(authToken, encryptedPayload)
    }

    override fun updateCategoryPost(authToken: String?, body: JsonObject?): Observable<BaseResponseModel> {
        // The change is in the body.
        return network.getRetrofit().create(ApiService::class.java).updateCategoryPost(authToken, body)
    }

    override fun getSmsLength(authToken: String?, body: JsonObject?): Observable<SmsCountModel> {
        // The text is in the body, and the count returns as SmsCountModel.
        return network.getRetrofit().create(ApiService::class.java).getSmsLength(authToken, body)
    }

    /**
     * Same name stem as verifyUser, but served by getSecondaryRetrofit, and it returns
     * BaseResponseModel instead of JsonObject.
     */
    override fun verifyUserAlt(body: JsonObject?): Observable<BaseResponseModel> {
        return network.getSecondaryRetrofit().create(ApiService::class.java).verifyUserAlt(body)
    }

    /**
     * No token parameter, and the result type is JsonObject, unlike the typed getProfileUploadResponse. It
     * goes through the default client, not the call client.
     */
    override fun getProfileUploadUrl(body: JsonObject?): Observable<JsonObject> {
        return network.getRetrofit().create(ApiService::class.java).getProfileUploadUrl(body)
    }

    override fun addFacultyCoowners(
        authToken: String?,
        courseId: Int,
        body: JsonObject?
    ): Observable<FacultyAddedResponseModel> {
        // courseId is a non-null Int beside the body.
        return network.getRetrofit().create(ApiService::class.java)
            .addFacultyCoowners(authToken, courseId, body)
    }

    override fun removeFacultyCoowner(authToken: String?, courseId: Int, body: JsonObject?): Observable<BaseResponseModel> {
        // Same shape as addFacultyCoowners, returning the generic response.
        return network.getRetrofit().create(ApiService::class.java).removeFacultyCoowner(authToken, courseId, body)
    }

    override fun getFacultyCoowners(
        authToken: String?,
        courseId: Int,
        limit: Int,
        offset: Int,
        search: String?
    ): Observable<AllFacultiesResponseModel> {
        // courseId, limit and offset are non-null Ints in order.
        return network.getRetrofit().create(ApiService::class.java)
            .getFacultyCoowners(authToken, courseId, limit, offset, search)
    }

    override fun getMarketingCollateral(authToken: String?): Observable<GrowResponseModel> {
        // Token-only read.
        return network.getRetrofit().create(ApiService::class.java)
            .getMarketingCollateral(authToken)
    }

    override suspend fun getSafetyNetStatus(authKey: String?, data: String?): Response<DeviceAttestationResponse> {
        // A suspend function rather than an Observable. Retrofit implements it by enqueueing the
        // call, so the coroutine suspends without blocking its thread, and cancelling the
        // coroutine cancels the HTTP call. data is a String?.
        return network.getRetrofit().create(ApiService::class.java).getSafetyNetStatus(authKey, data)
    }

    /**
     * Same suspend contract as getSafetyNetStatus: error statuses arrive in the Response, and I/O
     * failures are thrown. Unlike most calls here, the body is a typed SafetynetData rather than
     * JsonObject, so its JSON shape follows that model's fields.
     */
    override suspend fun verifyDevice(
        authKey: String?,
        data: SafetynetData?
    ): Response<DeviceAttestationResponse> {
        // The data argument is a typed SafetynetData, sent through the default client like
        // getSafetyNetStatus.
        return network.getRetrofit().create(ApiService::class.java).verifyDevice(authKey, data)
    }

    override fun createOpenViduLiveSession(
        authKey: String?,
        body: JsonObject?
    ): Observable<CreateOVLiveSessionResponseModel> {
        // Returns CreateOVLiveSessionResponseModel, which startLiveClass and the body-taking
        // startLiveSession also return.
        return network.getRetrofit().create(ApiService::class.java).createOpenViduLiveSession(authKey, body)
    }

    override fun getExistingLiveSession(authToken: String?, liveClassId: Int?): Observable<GetExistingSessionResponseModel> {
        // liveClassId is nullable.
        return network.getRetrofit().create(ApiService::class.java).getExistingLiveSession(authToken, liveClassId)
    }

    override fun startLiveClass(
        authKey: String?,
        liveClassId: Int,
        body: JsonObject?
    ): Observable<CreateOVLiveSessionResponseModel> {
        // liveClassId is a non-null Int beside the body.
        return network.getRetrofit().create(ApiService::class.java).startLiveClass(authKey, liveClassId, body)
    }

    override fun getExistingSessionOv(authKey: String?, body: JsonObject?): Observable<GetExistingSessionResponseModel> {
        // A body-driven lookup with the same result type as getExistingLiveSession.
        return network.getRetrofit().create(ApiService::class.java).getExistingSessionOv(authKey, body)
    }

    override fun endLiveClass(authKey: String?, liveClassId: Int, type: Int?): Observable<EndLiveClassResponseModel> {
        // Same arguments as endLiveSession, returning EndLiveClassResponseModel.
        return network.getRetrofit().create(ApiService::class.java).endLiveClass(authKey, liveClassId, type)
    }

    override fun startLiveSession(authToken: String?, body: JsonObject?): Observable<CreateOVLiveSessionResponseModel> {
        // The startLiveSession overload that takes a body. A call such as startLiveSession(t,
        // null) resolves here, because the other overload takes a non-null Int.
        return network.getRetrofit().create(ApiService::class.java).startLiveSession(authToken, body)
    }

    override fun deleteLiveClass(authToken: String?, liveClassId: Int?): Observable<BaseResponseModel> {
        // liveClassId is nullable, while deleteLiveClassById takes a non-null Int.
        return network.getRetrofit().create(ApiService::class.java).deleteLiveClass(authToken, liveClassId)
    }

    override fun deleteLiveClassById(authToken: String?, liveClassId: Int): Observable<BaseResponseModel> {
        // A non-null Int id.
        return network.getRetrofit().create(ApiService::class.java)
            .deleteLiveClassById(authToken, liveClassId)
    }

    override fun getLiveCourseList(
        authToken: String?,
        type: String?,
        limit: Int?,
        offset: Int?,
        batchId: Int?,
        search: String?
    ): Observable<CourseListResponseModel> {
        // type and search are String?, while limit, offset and batchId are Int?.
        return network.getRetrofit().create(ApiService::class.java)
            .getLiveCourseList(authToken, type, limit, offset, batchId, search)
    }

    override fun getUpcomingLiveClasses(authToken: String?, courseId: Int, limit: Int, offset: Int): Observable<UpcomingListResponseModel> {
        // courseId, limit and offset are non-null Ints.
        return network.getRetrofit().create(ApiService::class.java).getUpcomingLiveClasses(authToken, courseId, limit, offset)
    }

    override fun getReportConversationMeta(authKey: String?): Observable<ReportConversationModel> {
        // Chat client, token only.
        return network.getChatRetrofit().create(ApiService::class.java)
            .getReportConversationMeta(authKey)
    }

    /**
     * reportChat is a non-null typed model, not an JsonObject body.
     */
    override fun reportConversation(authKey: String?, reportChat: ReportAbusiveChat): Observable<BaseResponseModel> {
        // Chat client. reportChat is forwarded unchanged.
        return network.getChatRetrofit().create(ApiService::class.java)
            .reportConversation(authKey,reportChat)
    }

    // Service endpoints without a method of their own above: forwarded as they are declared.
    override fun updateBatchRequests(token: String?, orgId: String?, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).updateBatchRequests(token, orgId, jsonObject)

    /**
     * From here on the return types are declared nullable, so Kotlin callers must use ?. or !! on
     * the result. studentId and status are non-null Ints.
     */
    override fun setStudentInactive(token: String?, studentId: Int, status: Int): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).setStudentInactive(token, studentId, status)

    /**
     * Body-only delete on the default client.
     */
    override fun deleteVideoFolder(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).deleteVideoFolder(token, body)

    /**
     * The startLiveSession overload that takes an Int sessionId and returns a nullable generic
     * response, unlike the body overload.
     */
    override fun startLiveSession(token: String?, sessionId: Int): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).startLiveSession(token, sessionId)

    /**
     * updateProfile and updateProfileForUser differ in the trailing userId.
     */
    override fun updateProfile(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).updateProfile(token, body)

    /**
     * The body comes before userId.
     */
    override fun updateProfileForUser(token: String?, body: JsonObject?, userId: Int): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).updateProfileForUser(token, body, userId)

    /**
     * Cards client, with only a body.
     */
    override fun queryCouponDetailGraph(body: JsonObject?): Observable<CouponActionResponse?>? =
        network.getCardsRetrofit().create(ApiService::class.java).queryCouponDetailGraph(body)

    /**
     * Call form on the call client, with a nullable declared result.
     */
    override fun editHomeworks(token: String?, body: JsonObject?): Call<BaseResponseModel?>? =
        network.getCallRetrofit().create(ApiService::class.java).editHomeworks(token, body)

    /**
     * Default client. The batches and students are in the body.
     */
    override fun addStudentsToBatches(token: String?, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).addStudentsToBatches(token, jsonObject)

    /**
     * batchCode is a String and studentId an Int?.
     */
    override fun requestStudentBatch(token: String?, batchCode: String?, studentId: Int?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).requestStudentBatch(token, batchCode, studentId)

    /**
     * studentId is nullable and comes before the body.
     */
    override fun payStudentFee(token: String?, studentId: Int?, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).payStudentFee(token, studentId, jsonObject)

    /**
     * Document fields are in the body.
     */
    override fun createDocument(token: String?, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).createDocument(token, jsonObject)

    /**
     * Tracker client, the only call here that uses it. Takes only a body.
     */
    override fun trackEvent(jsonObject: JsonObject?): Observable<BaseResponseModel> =
        network.getTrackerRetrofit().create(ApiService::class.java).trackEvent(jsonObject)

    /**
     * authToken and screenName are non-null Strings here, unlike the nullable tokens elsewhere in
     * this class.
     */
    override fun getCourseFiltersByTab(authToken: String, screenName: String, tabCategoryId: Int?): Observable<GenericFiltersModel?> =
        network.getRetrofit().create(ApiService::class.java).getCourseFiltersByTab(authToken, screenName, tabCategoryId)

    /**
     * deleteUrl, putUrl and postUrl take a single non-null url and no token.
     */
    override fun deleteUrl(url: String): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).deleteUrl(url)

    /**
     * Same shape as deleteUrl.
     */
    override fun putUrl(url: String): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).putUrl(url)

    /**
     * Same shape as deleteUrl.
     */
    override fun postUrl(url: String): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).postUrl(url)

    /**
     * batchCode is a String?, and the resources are in the body.
     */
    override fun deleteBatchResources(token: String?, batchCode: String?, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).deleteBatchResources(token, batchCode, jsonObject)

    /**
     * Returns a nullable CartResponseModel.
     */
    override fun addCourseToCart(token: String?, jsonObject: JsonObject?): Observable<CartResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).addCourseToCart(token, jsonObject)

    /**
     * The course is identified in the body.
     */
    override fun addCourseToLibrary(token: String?, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).addCourseToLibrary(token, jsonObject)

    /**
     * courseId is a non-null Int.
     */
    override fun acceptCourseContentUpdate(token: String?, courseId: Int): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).acceptCourseContentUpdate(token, courseId)

    /**
     * courseId is a non-null Int beside the body.
     */
    override fun updateSharedCoursePermissions(token: String?, courseId: Int, jsonObject: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).updateSharedCoursePermissions(token, courseId, jsonObject)

    /**
     * Returns a nullable LikeResponseModel.
     */
    override fun updateLike(token: String?, jsonObject: JsonObject?): Observable<LikeResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).updateLike(token, jsonObject)

    /**
     * Takes a non-null JsonObject body and no token, and returns a raw JsonObject.
     */
    override fun login(body: JsonObject): Observable<JsonObject> =
        network.getRetrofit().create(ApiService::class.java).login(body)

    /**
     * The third argument is named tutorId. Returns a nullable FeeRecordResponse.
     */
    override fun createFeeRecord(authToken: String?, jsonObject: JsonObject?, tutorId: Int?): Observable<FeeRecordResponse?>? =
        network.getRetrofit().create(ApiService::class.java).createFeeRecord(authToken, jsonObject, tutorId)

    /**
     * The registration fields are in the body.
     */
    override fun registerTutor(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).registerTutor(token, body)

    /**
     * Returns AddFacultyContactsModel, like the other caretaker additions.
     */
    override fun addEnquiryCaretakerContacts(token: String?, body: JsonObject?): Observable<AddFacultyContactsModel?>? =
        network.getRetrofit().create(ApiService::class.java).addEnquiryCaretakerContacts(token, body)

    /**
     * The batches are in the body.
     */
    override fun postMultipleBatchAppDownloads(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).postMultipleBatchAppDownloads(token, body)

    /**
     * Same types as addEnquiryCaretakerContacts. Only the name routes it.
     */
    override fun addFeeCaretakerContacts(token: String?, body: JsonObject?): Observable<AddFacultyContactsModel?>? =
        network.getRetrofit().create(ApiService::class.java).addFeeCaretakerContacts(token, body)

    /**
     * Returns NewAddedTagModel, like getTagsByName.
     */
    override fun createTag(token: String?, body: JsonObject?): Observable<NewAddedTagModel?>? =
        network.getRetrofit().create(ApiService::class.java).createTag(token, body)

    /**
     * enquiryId and tutorId come before the body, while updateEnquiryDetails puts tutorId last.
     */
    override fun sendEnquiryMessage(token: String?, enquiryId: Int, tutorId: Int?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).sendEnquiryMessage(token, enquiryId, tutorId, body)

    /**
     * Call on the call client. The batches and announcement are in the body.
     */
    override fun createMultipleBatchAnnouncements(token: String?, body: JsonObject?): Call<BaseResponseModel?>? =
        network.getCallRetrofit().create(ApiService::class.java).createMultipleBatchAnnouncements(token, body)

    /**
     * Chat client. The conversation is identified in the body.
     */
    override fun leaveConversation(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getChatRetrofit().create(ApiService::class.java).leaveConversation(token, body)

    /**
     * The deeplink data is in the body.
     */
    override fun storeDeeplink(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).storeDeeplink(token, body)

    /**
     * tutorId comes last, after the body.
     */
    override fun updateEnquiryDetails(token: String?, enquiryId: Int, body: JsonObject?, tutorId: Int?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).updateEnquiryDetails(token, enquiryId, body, tutorId)

    /**
     * The videos to delete are in the body.
     */
    override fun deleteVideos(token: String?, body: JsonObject?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).deleteVideos(token, body)

    /**
     * url is nullable here, while the other url-only calls take a non-null String.
     */
    override fun getUrl(url: String?): Observable<BaseResponseModel?>? =
        network.getRetrofit().create(ApiService::class.java).getUrl(url)

    /** The batch calls that ApiService does not declare. */
    fun batchApi(): BatchApi = network.getRetrofit().create(BatchApi::class.java)
    /** The coupon calls ApiService does not declare, on the GraphQL client. */
    fun coupons(): CouponApi = network.getQlRetrofit().create(CouponApi::class.java)
    /** The clients, for the Retrofit interfaces of the calls ApiService does not declare. */
    fun clients(): NetworkClientsProvider = network
    /** A new message in a conversation (ChatApi, chat client). */
    fun sendChatMessage(authKey: String?, body: JsonObject?): Observable<BaseResponseModel> =
        network.getChatRetrofit().create(ChatApi::class.java).sendMessage(authKey, body)

    /** A page of the org's students (StudentsApi, QL client). */
    fun getStudentList(token: String?, orgId: Int, filter: String?, studentsWise: Int, batchStatus: String?, limit: Int, offset: Int, search: String?) =
        network.getQlRetrofit().create(StudentsApi::class.java).getStudentList(token, orgId, filter, studentsWise, batchStatus, limit, offset, search)
}
