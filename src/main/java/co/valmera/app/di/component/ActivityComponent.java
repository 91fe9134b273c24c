/*
 * Each overload names one screen type. Java picks the overload at compile time from the static
 * type of the argument, so inject(this) from a screen reaches the method for that exact class. The
 * only implementation is the anonymous class in AppComponentBuilder's Component.activityComponent.
 * Each call there builds new presenters over the shared DataManager and SchedulerProvider, or
 * hands over the raw services. Some overloads set nothing, and the login and sign-up screens get
 * their view models from the view-model factory instead.
 */
package co.valmera.app.di.component;

import co.valmera.app.ui.common.jwplayer.JWPlayerActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.app.ui.common.notifications.landing.LandingActivity;
import co.valmera.app.ui.common.creditmanagement.CreditManagementActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;

/**
 * The graph of one screen: it gives activities and fragments their presenters through
 * inject(this), one method a screen, as the screens come into the build.
 */
public interface ActivityComponent {

    /**
     * Receives a SelectRecipientPresenterImpl, the same presenter class as
     * SelectRecipientActivity, but as a separate instance.
     */
    void inject(ShowAllFiltersActivity activity);

    void inject(SelectRecipientActivity activity);

    /**
     * The broadcast and group creation screens each get their own presenter class through
     * setPresenter.
     */
    void inject(CreateBroadcastActivity activity);

    void inject(CreateGroupActivity activity);

    /**
     * This screen and the next two are filled by assigning their presenter field directly, so that
     * field must stay accessible from the component package.
     */
    void inject(NotificationRecipientsActivity activity);

    void inject(RecipientDetailsActivity activity);

    void inject(LandingActivity activity);

    /**
     * Gets a plain BasePresenter and also the cached object from uxCamSingleton().
     */
    void inject(CommonOnlinePayActivity activity);

    void inject(SmsRechargeActivity activity);

    /**
     * This screen and the next three get no presenter. DataManager, SchedulerProvider and
     * CompositeDisposable arrive through three separate setters.
     */
    void inject(EzCreditSchemesActivity activity);

    void inject(CreditManagementActivity activity);

    void inject(PaymentsActivity activity);

    void inject(FeeRecordActivity activity);


    void inject(co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity activity);

    void inject(JWPlayerActivity activity);

    void inject(OfflineDownloadActivity activity);

    /**
     * Takes its presenter through injectPresenter. That presenter is built with a
     * SubscriberUpdateUtility over the same DataManager.
     */
    void inject(OnlineExoPlayerActivity activity);
    void inject(co.valmera.app.ui.common.userprofile.UserProfileActivity activity);

    void inject(co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity activity);

    void inject(co.valmera.app.ui.common.edituserprofile.EditUserProfile activity);

    /**
     * Gets the same presenter class as UserProfileActivity in a separate instance, so the activity
     * and the fragment share no presenter state.
     */
    void inject(co.valmera.app.ui.common.userprofile.UserProfileFragment fragment);

    /**
     * The implementation leaves the activity untouched. Only the fragment below receives a
     * BatchTimingPresenter.
     */
    void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity activity);

    void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingsFragment fragment);

    void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity);

    /**
     * Receives CreateClassPresenter, the same class that CreateClassActivity gets.
     */
    void inject(co.valmera.app.ui.tutor.createclass.UpdateClassActivity activity);

    /**
     * Nothing is set on this activity, while StudentsFragment gets a plain BasePresenter.
     */
    void inject(co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment fragment);
    /**
     * Each coupon screen from here through CouponDetails gets its own coupon presenter through
     * setPresenter.
     */
    void inject(co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails activity);

    /**
     * The test creation and test assignment screens take their presenters through public fields
     * named presenter.
     */
    void inject(co.valmera.app.ui.tutor.createtest.CreateTestActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity activity);

    void inject(co.valmera.app.ui.common.leaderboard.LeaderboardFragment fragment);

    /**
     * Nothing is set here, and PostersViewModel is made by the view-model factory.
     */
    void inject(co.valmera.app.ui.tutor.grow.PostersActivity activity);

    /**
     * Gets the three raw services through setters rather than a presenter.
     */
    void inject(co.valmera.app.ui.common.zoom.ZoomWebViewActivity activity);

    void inject(co.valmera.app.ui.common.customgrading.CustomGradingActivity activity);

    void inject(co.valmera.app.ui.common.aboutus.CommonWebViewActivity activity);

    /**
     * Only the DataManager is set.
     */
    void inject(co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity activity);

    /**
     * A LiveClassPresenter is written to the activity's public field.
     */
    void inject(co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity activity);

    /**
     * The implementation leaves this activity untouched.
     */
    void inject(co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity activity);

    /**
     * The fragment's presenter field is assigned directly.
     */
    void inject(co.valmera.app.ui.live.ui.room.RoomFragment fragment);

    /**
     * This overload and the next set nothing on the screen.
     */
    void inject(co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity activity);

    void inject(co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity activity);

    void inject(co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity activity);

    /**
     * From here to MultilevelFolderDetailsActivity, each screen gets a new plain BasePresenter on
     * every call.
     */
    void inject(co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.attendance.AttendanceFragment screen);

    void inject(co.valmera.app.ui.common.live.LiveFragment screen);

    void inject(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment screen);

    void inject(co.valmera.app.ui.tutor.composemessage.CreateMessageActivity screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity screen);

    void inject(co.valmera.app.ui.tutor.createbatch.CreateBatchActivity screen);

    void inject(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity screen);

    void inject(co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity screen);

    void inject(co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity screen);

    /**
     * The coupon listing and creation screens get presenters assigned to public fields, as do the
     * notification screens below them.
     */
    void inject(co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses activity);

    void inject(co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.details.NotificationDetailActivity activity);

    /**
     * The list fragment and the panel activity are injected separately. The panel gets a
     * BasePresenter plus the uxCamSingleton() object.
     */
    void inject(co.valmera.app.ui.common.notifications.recieve.NotificationListFragment fragment);

    void inject(co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity activity);

    /**
     * Gets a SplashPresenterImpl and also the DataManager itself, the same cached instance the
     * presenter holds.
     */
    void inject(co.valmera.app.ui.common.splash.KSplashActivity screen);

    void inject(co.valmera.app.ui.common.deeplink.DeepLinkActivity screen);

    void inject(co.valmera.app.ui.common.deeplink.NotificationLandingActivity screen);

    /**
     * The implementations are empty for the screens from here through SignUpActivityV2. The login
     * and sign-up view models are registered in viewModelFactory instead.
     */
    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity screen);

    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetFragment screen);

    void inject(co.valmera.app.ui.common.loginV2.LoginFragment screen);

    void inject(co.valmera.app.ui.common.loginV2.OtpFragment screen);

    void inject(co.valmera.app.ui.common.signup.SignUpActivityV2 screen);
    /**
     * Gets a BatchesListPresenter, a class from the batcheslist package one level above the
     * screen's own package.
     */
    void inject(co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity screen);

    /**
     * DataManager, SchedulerProvider and CompositeDisposable are written straight into public
     * fields.
     */
    void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity screen);

    void inject(co.valmera.app.ui.common.chatV2.options.CategoryActivity screen);

    /**
     * The implementation sets nothing.
     */
    void inject(co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity screen);

    /**
     * Filled through HomeActivity_MembersInjector with a HomePresenter, the DataManager and a
     * newly constructed LoginBottomSheetViewModel.
     */
    void inject(co.valmera.app.ui.tutor.home.HomeActivity screen);

    /**
     * Receives the tutor package's HomePresenter class too, as an instance separate from
     * HomeActivity's.
     */
    void inject(co.valmera.app.ui.student.home.StudentHomeActivity screen);

    /**
     * Its presenter comes from ResourcesPresenterFactory.newPresenter rather than from a
     * constructor.
     */
    void inject(co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment screen);

    /**
     * Gets BatchDetailPresenter2. ContentActivity and OverviewFragmentNew each get their own
     * BatchDetailPresenterImpl.
     */
    void inject(co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity screen);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.ContentActivity screen);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.overview.OverviewFragmentNew screen);

    /**
     * Both this fragment and UpdatesFragment get a plain BasePresenter.
     */
    void inject(co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment screen);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.updates.UpdatesFragment screen);

    void inject(co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity screen);

    /**
     * Besides its presenter, it receives the uxCamSingleton() object in a public field.
     */
    void inject(co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity screen);

    void inject(co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity screen);

    void inject(co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity screen);
}
