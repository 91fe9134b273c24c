/*
 * Assembles the app's object graph by hand. builder().appModule(m).build() yields a Component that
 * holds the AppModule and fills the DataManager, SchedulerProvider, LocalDataSource and other
 * singletons lazily in synchronized getters, so each exists once per Component. activityComponent
 * hands screens an injector whose methods build a fresh presenter on every call. It uses those
 * cached services plus whatever the module returns for CompositeDisposable at that moment.
 * viewModelFactory gives ViewModelFactory a map from view-model class to a lambda that builds a
 * new view model, and a new BaseViewModel, on each request.
 */
package co.valmera.app.di.component;

import co.valmera.app.ui.common.jwplayer.JWPlayerActivity;
import co.valmera.app.ui.common.jwplayer.JWPlayerPresenterImpl;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadPresenter;
import co.valmera.app.ui.common.offline.SubscriberUpdateUtility;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.offline.player.OnlinePlayerPresenter;
import android.app.Application;
import android.content.Context;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ValmeraApplication_MembersInjector;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.ApiServiceImpl;
import co.valmera.app.data.network.NetworkClientsProvider;
import co.valmera.app.data.source.local.LocalDataSource;
import co.valmera.app.data.source.remote.UxCamSingleton;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.ui.common.chat.ChatHelper;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;
import co.valmera.app.ui.common.chatV2.createBroadcast.BroadcastPresenter;
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity;
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupPresenter;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientPresenterImpl;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsPresenterImpl;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;
import co.valmera.app.ui.common.notifications.landing.LandingActivity;
import co.valmera.app.ui.common.notifications.landing.LandingPresenterImpl;
import co.valmera.app.ui.common.offline.manager.DownloadStatusNotifier;
import co.valmera.app.utils.SchedulerProvider;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.ui.base.BaseViewModel;
import co.valmera.app.ui.base.ViewModelFactory;
import co.valmera.app.ui.base.viewModelTest.VMTestViewModel;
import co.valmera.app.utils.AnalyticsTracker;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.common.creditmanagement.CreditManagementActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargePresenter;

import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * Builds the AppComponent, wired by hand in the style of Dagger's generated code: the singletons
 * are made on first use and kept.
 */
public final class AppComponentBuilder {

    /**
     * Null until appModule is called, and build refuses to run while it is null.
     */
    private AppModule appModule;

    /**
     * Private, so builder() is the only way to get an instance.
     */
    private AppComponentBuilder() {
    }

    /**
     * Returns a new builder on each call, and builders share nothing.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Keeps the last module passed and returns this for chaining, e.g.
     * builder().appModule(m).build().
     */
    public AppComponentBuilder appModule(AppModule appModule) {
        this.appModule = appModule;
        return this;
    }

    /**
     * Each call returns a new Component with empty caches. Building twice from the same builder
     * gives two DataManagers, two SchedulerProviders and two of every other singleton, and they
     * share nothing.
     */
    public AppComponent build() {
        if (appModule == null) {
            // Without a module every provide call would dereference null, so the check runs before
            // any Component exists.
            throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
        }
        // The module is stored as it is, and nothing is read from it until the first getter or
        // inject call.
        return new Component(appModule);
    }

    /**
     * Implements AppComponent over one AppModule. Each nullable field below is a cache, filled by
     * its synchronized getter on first use and returned unchanged after that. All those getters
     * lock this same Component, so two threads asking at once still get one instance. Nested
     * calls, such as dataManager inside downloadStatusNotifier or localDataSource inside
     * dataManager, re-enter the lock the thread already holds instead of blocking.
     */
    private static final class Component implements AppComponent {
        /**
         * Never null once build has passed its check, and every provide call goes through it.
         */
        private final AppModule module;
        /**
         * Shared by dataManager and by the members set on the application, so both see the same
         * instance.
         */
        private LocalDataSource localDataSource;
        /**
         * Built on the first dataManager call. From then on every presenter, view model and screen
         * of this Component receives this one object.
         */
        private DataManager dataManager;
        private SchedulerProvider schedulerProvider;
        /**
         * Built with its no-argument constructor on first use.
         */
        private ChatHelper chatHelper;
        /**
         * One instance is handed to the application and to every screen that receives it.
         */
        private UxCamSingleton uxCamSingleton;
        /**
         * Built over the context and the DataManager, and only the application receives it.
         */
        private DownloadStatusNotifier downloadStatusNotifier;
        /**
         * Its only caller is baseViewModel.
         */
        private FirebaseMessaging firebaseMessaging;

        /**
         * The caches start null, so creating a Component costs nothing until something asks.
         */
        Component(AppModule module) {
            this.module = module;
        }

        @Override
        public synchronized void inject(ValmeraApplication application) {
            // Arguments are evaluated left to right, so dataManager is built first (with
            // localDataSource inside it), then chatHelper, then downloadStatusNotifier, which
            // reuses that DataManager. The last argument, localDataSource(), returns the instance
            // already cached by the first. The method holds the lock for the whole list, so
            // another thread calling a synchronized getter waits until all are built.
            ValmeraApplication_MembersInjector.injectMembers(application, dataManager(), chatHelper(),
                    downloadStatusNotifier(), schedulerProvider(), uxCamSingleton(), localDataSource());
        }

        @Override
        public Application application() {
            // Not cached, so each call goes to the module and the module decides whether the same
            // Application comes back.
            return module.provideApplication();
        }

        @Override
        public Context context() {
            // Like application, delegated to the module on each call rather than cached.
            return module.provideContext();
        }

        private synchronized LocalDataSource localDataSource() {
            // If the module returns null, the field stays null and the next call asks the module
            // again.
            if (localDataSource == null) localDataSource = module.provideLocalDataSource();
            return localDataSource;
        }

        @Override
        public synchronized DataManager dataManager() {
            // The first call builds the ApiServiceImpl and the DataManager over the cached
            // LocalDataSource. Later calls return the same DataManager, and the ApiServiceImpl is
            // kept only through it.
            if (dataManager == null) {
                // A new NetworkClientsProvider is made only on this first pass, inside the null
                // check.
                ApiServiceImpl apiService = module.provideApiService(new NetworkClientsProvider());
                // localDataSource locks the same Component, so this call re-enters the lock
                // already held by this method.
                dataManager = module.provideDataManager(apiService, localDataSource());
            }
            return dataManager;
        }

        @Override
        public synchronized SchedulerProvider schedulerProvider() {
            // Every presenter, view model and activity that takes a SchedulerProvider gets this
            // one instance.
            if (schedulerProvider == null) schedulerProvider = module.provideSchedulerProvider();
            return schedulerProvider;
        }

        @Override
        public CompositeDisposable compositeDisposable() {
            // Neither cached nor synchronized. Every presenter and screen built below calls the
            // module again, e.g. one inject(CreateTestActivity) makes one
            // provideCompositeDisposable call for its presenter.
            return module.provideCompositeDisposable();
        }

        private synchronized FirebaseMessaging firebaseMessaging() {
            // Cached like the others, even though its one caller builds a new BaseViewModel each
            // time.
            if (firebaseMessaging == null) firebaseMessaging = module.provideFirebaseMessaging();
            return firebaseMessaging;
        }

        private BaseViewModel baseViewModel() {
            // Builds a new BaseViewModel on every call from the cached services, a
            // CompositeDisposable from the module and the AnalyticsTracker.INSTANCE object.
            // viewModelFactory's creators call it once per view model, and twice for
            // LoginV2ViewModel.
            return new BaseViewModel(dataManager(), schedulerProvider(), application(), firebaseMessaging(),
                    compositeDisposable(), AnalyticsTracker.INSTANCE);
        }

        @Override
        public ActivityComponent activityComponent() {
            // Each call returns a new injector that holds no state of its own. Its methods read
            // this Component's caches, so injectors from different calls still hand out the same
            // DataManager and SchedulerProvider.
            return new ActivityComponent() {
                @Override
                public void inject(ShowAllFiltersActivity activity) {
                    // ShowAllFiltersActivity receives a SelectRecipientPresenterImpl, the same
                    // class that SelectRecipientActivity gets in the next method.
                    activity.setPresenter(new SelectRecipientPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(SelectRecipientActivity activity) {
                    // Each inject builds a new presenter, so an activity that is recreated and
                    // injected again gets a presenter distinct from its previous one.
                    activity.setPresenter(new SelectRecipientPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(CreateBroadcastActivity activity) {
                    // CreateBroadcastActivity and CreateGroupActivity each get their own presenter
                    // class through setPresenter.
                    activity.setPresenter(new BroadcastPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(CreateGroupActivity activity) {
                    activity.setPresenter(new CreateGroupPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(NotificationRecipientsActivity activity) {
                    // Assigned to the presenter field directly instead of through a setter, which
                    // needs that field to be public for this package to reach it.
                    activity.presenter = new NotificationRecipientsPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(RecipientDetailsActivity activity) {
                    // Written with its full package because the presenter class is simply named
                    // Presenter.
                    activity.presenter = new co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.Presenter<>(
                            dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(LandingActivity activity) {
                    // LandingPresenterImpl is likewise written straight into the field.
                    activity.presenter = new LandingPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp activity) {
                    // Each coupon screen through CouponDetails gets its own presenter type over
                    // the same three services.
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelpPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.couponShare.CouponSharePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistoryPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.StudentDetailsPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.StudentSelectionPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsagePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetailsPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(CommonOnlinePayActivity activity) {
                    // Besides the presenter, the screen gets the one cached object from
                    // uxCamSingleton(), which is created here on first use.
                    activity.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                    activity.setUxCamSingleton(uxCamSingleton());
                }

                // Leaves the activity untouched. Its fragment gets the BatchTimingPresenter in the
                // next method.
                @Override
                public void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity activity) {
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingsFragment fragment) {
                    // A new BatchTimingPresenter on every fragment injection.
                    fragment.setPresenter(new co.valmera.app.ui.tutor.batchTimings.BatchTimingPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.createclass.CreateClassPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.createclass.UpdateClassActivity activity) {
                    // Uses CreateClassPresenter, the same presenter class as CreateClassActivity,
                    // as a new instance.
                    activity.setPresenter(new co.valmera.app.ui.tutor.createclass.CreateClassPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                // Sets nothing on this activity.
                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity activity) {
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment fragment) {
                    // A plain BasePresenter, with no screen-specific subclass.
                    fragment.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity activity) {
                    // The batch tab settings, homework student selection and batch tests screens
                    // each get a screen-specific presenter through setPresenter.
                    activity.setPresenter(new co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsPresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity activity) {
                    activity.setPresenter(new co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectStudentPresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment fragment) {
                    fragment.setPresenter(new co.valmera.app.ui.tutor.batchdetails.tests.BatchTestsPresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity activity) {
                    // Only the DataManager is passed: no scheduler, no disposable and no
                    // presenter.
                    activity.setDataManager(dataManager());
                }

                @Override
                public void inject(SmsRechargeActivity activity) {
                    activity.setPresenter(new SmsRechargePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(EzCreditSchemesActivity activity) {
                    // This activity and the next three get no presenter, only the three services
                    // through separate setters.
                    activity.setDataManager(dataManager());
                    activity.setSchedulerProvider(schedulerProvider());
                    activity.setCompositeDisposable(compositeDisposable());
                }

                @Override
                public void inject(CreditManagementActivity activity) {
                    activity.setDataManager(dataManager());
                    activity.setSchedulerProvider(schedulerProvider());
                    activity.setCompositeDisposable(compositeDisposable());
                }

                @Override
                public void inject(PaymentsActivity activity) {
                    activity.setDataManager(dataManager());
                    activity.setSchedulerProvider(schedulerProvider());
                    activity.setCompositeDisposable(compositeDisposable());
                }

                @Override
                public void inject(FeeRecordActivity activity) {
                    activity.setDataManager(dataManager());
                    activity.setSchedulerProvider(schedulerProvider());
                    activity.setCompositeDisposable(compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity activity) {
                    activity.presenter = new co.valmera.app.ui.common.videostore.genericfilters.allfilters.GenericFiltersPresenter<>(
                            dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(JWPlayerActivity activity) {
                    // The player and offline download activities take their presenters through
                    // setPresenter.
                    activity.setPresenter(new JWPlayerPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(OfflineDownloadActivity activity) {
                    activity.setPresenter(new OfflineDownloadPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(OnlineExoPlayerActivity activity) {
                    // The SubscriberUpdateUtility is built over the same cached DataManager that
                    // the presenter receives, and the pair goes through injectPresenter rather
                    // than setPresenter.
                    activity.injectPresenter(new OnlinePlayerPresenter<>(dataManager(), schedulerProvider(), compositeDisposable(),
                            new SubscriberUpdateUtility(dataManager())));
                }

                @Override
                public void inject(co.valmera.app.ui.common.userprofile.UserProfileActivity activity) {
                    // UserProfileActivity, AddEditParentActivity and EditUserProfile each get
                    // their own presenter class through setPresenter.
                    activity.setPresenter(new co.valmera.app.ui.common.userprofile.ProfilePresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity activity) {
                    activity.setPresenter(new co.valmera.app.ui.common.userprofile.editparent.AddEditParentPresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.edituserprofile.EditUserProfile activity) {
                    activity.setPresenter(new co.valmera.app.ui.common.edituserprofile.EditUserProfilePresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.userprofile.UserProfileFragment fragment) {
                    // A ProfilePresenterImpl separate from the one UserProfileActivity gets, so
                    // state in one is not seen by the other.
                    fragment.setPresenter(new co.valmera.app.ui.common.userprofile.ProfilePresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.createtest.CreateTestActivity activity) {
                    // CreateTestActivity and AssignTestToStudentsActivity take their presenters
                    // through public fields.
                    activity.presenter = new co.valmera.app.ui.tutor.createtest.CreateTestPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity activity) {
                    activity.presenter = new co.valmera.app.ui.tutor.createtest.assignTest.StudentListPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.leaderboard.LeaderboardFragment fragment) {
                    fragment.setPresenter(new co.valmera.app.ui.common.leaderboard.LeaderboardPresenterImpl<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                // Sets nothing, and PostersViewModel is registered in viewModelFactory.
                @Override
                public void inject(co.valmera.app.ui.tutor.grow.PostersActivity activity) {
                }

                @Override
                public void inject(co.valmera.app.ui.common.zoom.ZoomWebViewActivity activity) {
                    // Three setters and no presenter, as with the fee screens above.
                    activity.setDataManager(dataManager());
                    activity.setSchedulerProvider(schedulerProvider());
                    activity.setCompositeDisposable(compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.customgrading.CustomGradingActivity activity) {
                    // CustomGradingActivity gets CustomGradingPresenter. CommonWebViewActivity
                    // below gets AboutUsPresenter, a class from its own aboutus package.
                    activity.setPresenter(new co.valmera.app.ui.common.customgrading.CustomGradingPresenter<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.aboutus.CommonWebViewActivity activity) {
                    activity.setPresenter(new co.valmera.app.ui.common.aboutus.AboutUsPresenter<>(
                            dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity activity) {
                    // LiveClassPresenter is written to the activity's public field.
                    activity.presenter = new co.valmera.app.ui.common.liveClasses.LiveClassPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                // The body is empty, like the two store screens below it.
                @Override
                public void inject(co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity activity) {
                }

                @Override
                public void inject(co.valmera.app.ui.live.ui.room.RoomFragment fragment) {
                    // The fragment's presenter field is written directly.
                    fragment.presenter = new co.valmera.app.ui.live.ui.room.RoomPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }
                // StoreFacultiesActivity and CourseResellPermissionsActivity are left untouched,
                // and StoreFacultiesViewModel is registered in viewModelFactory.
                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity activity) {
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity activity) {
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity activity) {
                    // The store editing, item selection, test stats, recommendation and settings
                    // screens each get their own presenter written to a public field.
                    activity.presenter = new co.valmera.app.ui.common.videostore.editCourse.EditCoursePresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity activity) {
                    // This class is simply named Presenter, so it is written with its full
                    // package.
                    activity.presenter = new co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.Presenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity activity) {
                    activity.presenter = new co.valmera.app.ui.common.videostore.teststats.StoreTestStatsPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity activity) {
                    activity.presenter = new co.valmera.app.ui.common.videostore.recommendCourse.RecommendCoursePresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity activity) {
                    activity.presenter = new co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.SelectReceiptPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity activity) {
                    activity.presenter = new co.valmera.app.ui.common.videostore.batchdetail.settings.BatchSettingsPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }
                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment screen) {
                    // From here through MultilevelFolderDetailsActivity, every screen gets a new
                    // plain BasePresenter over the shared services.
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.attendance.AttendanceFragment screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.live.LiveFragment screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.composemessage.CreateMessageActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.createbatch.CreateBatchActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing activity) {
                    // The coupon listing, creation and course screens get presenters written to
                    // public fields, one new instance per call.
                    activity.presenter = new co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListingPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType activity) {
                    // Two fields are set: the presenter, and a new DatePickerDialogFragment on
                    // every inject call.
                    activity.presenter = new co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponDiscountTypePresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                    activity.datePickerDialogFragment = new co.valmera.app.ui.common.utils.DatePickerDialogFragment();
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon activity) {
                    activity.presenter = new co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCouponPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails activity) {
                    activity.presenter = new co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetailsPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses activity) {
                    // Another class named Presenter, this one from couponSelectedCourses.
                    activity.presenter = new co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.Presenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity activity) {
                    // The notification create, detail and list screens also take presenters
                    // through public fields.
                    activity.presenter = new co.valmera.app.ui.common.notifications.create.CreateNotificationPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.notifications.details.NotificationDetailActivity activity) {
                    activity.presenter = new co.valmera.app.ui.common.notifications.details.Presenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.notifications.recieve.NotificationListFragment fragment) {
                    fragment.presenter = new co.valmera.app.ui.common.notifications.recieve.NotificationPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity activity) {
                    // The object from uxCamSingleton() is set before the presenter, and both are
                    // fields assigned directly.
                    activity.uxCamSingleton = uxCamSingleton();
                    activity.presenter = new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.splash.KSplashActivity screen) {
                    screen.setPresenter(new co.valmera.app.ui.common.splash.SplashPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                    // The DataManager set here is the same cached instance the SplashPresenterImpl
                    // was just given.
                    screen.setDataManager(dataManager());
                }

                @Override
                public void inject(co.valmera.app.ui.common.deeplink.DeepLinkActivity screen) {
                    // The two deeplink screens get their own presenters through setPresenter.
                    screen.setPresenter(new co.valmera.app.ui.common.deeplink.DeeplinkPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.deeplink.NotificationLandingActivity screen) {
                    screen.setPresenter(new co.valmera.app.ui.common.deeplink.NotificationLandingPresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity screen) {
                    // its view model comes from the view-model factory; nothing else is injected
                }

                @Override
                public void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetFragment screen) {
                    // its view model comes from the view-model factory; nothing else is injected
                }

                @Override
                public void inject(co.valmera.app.ui.common.loginV2.LoginFragment screen) {
                    // its view model comes from the view-model factory; nothing else is injected
                }

                @Override
                public void inject(co.valmera.app.ui.common.loginV2.OtpFragment screen) {
                    // its view model comes from the view-model factory; nothing else is injected
                }

                @Override
                public void inject(co.valmera.app.ui.common.signup.SignUpActivityV2 screen) {
                    // its view model comes from the view-model factory; nothing else is injected
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity screen) {
                    // BatchesListPresenter comes from the parent batcheslist package and goes into
                    // a public field.
                    screen.presenter = new co.valmera.app.ui.tutor.home.batcheslist.BatchesListPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity screen) {
                    // Three services are written straight into public fields, with no presenter.
                    screen.dataManager = dataManager();
                    screen.schedulerProvider = schedulerProvider();
                    screen.compositeDisposable = compositeDisposable();
                }

                @Override
                public void inject(co.valmera.app.ui.common.chatV2.options.CategoryActivity screen) {
                    // CategoryPresenterImpl goes into a public field.
                    screen.presenter = new co.valmera.app.ui.common.chatV2.options.CategoryPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                // Sets nothing, and BatchDetailViewModel is among the view models built by
                // viewModelFactory.
                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity screen) {
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.home.HomeActivity screen) {
                    // HomeActivity_MembersInjector receives a new HomePresenter, the cached
                    // DataManager and a LoginBottomSheetViewModel built with new. That view model
                    // is therefore neither cached nor made through viewModelFactory.
                    co.valmera.app.ui.tutor.home.HomeActivity_MembersInjector.injectMembers(screen,
                            new co.valmera.app.ui.tutor.home.HomePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()),
                            dataManager(), new co.valmera.app.ui.tutor.grow.LoginBottomSheetViewModel());
                }

                @Override
                public void inject(co.valmera.app.ui.student.home.StudentHomeActivity screen) {
                    // The student home gets the same HomePresenter class as the tutor home, as its
                    // own instance.
                    co.valmera.app.ui.student.home.StudentHomeActivity_MembersInjector.injectPresenter(screen,
                            new co.valmera.app.ui.tutor.home.HomePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment screen) {
                    // The presenter comes from ResourcesPresenterFactory.newPresenter and is set
                    // through ResourcesFragment_MembersInjector.
                    co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment_MembersInjector.injectPresenter(screen,
                            co.valmera.app.ui.tutor.batchdetails.resources.ResourcesPresenterFactory.newPresenter(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity screen) {
                    // OnlineBatchDetailActivity uses BatchDetailPresenter2. ContentActivity and
                    // OverviewFragmentNew below use BatchDetailPresenterImpl, each with its own
                    // instance, so none of the three share presenter state.
                    screen.presenter = new co.valmera.app.ui.common.videostore.batchdetail.BatchDetailPresenter2<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.ContentActivity screen) {
                    screen.presenter = new co.valmera.app.ui.common.videostore.batchdetail.BatchDetailPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.overview.OverviewFragmentNew screen) {
                    screen.setPresenter(new co.valmera.app.ui.common.videostore.batchdetail.BatchDetailPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment screen) {
                    // ContentFragment and UpdatesFragment both get plain BasePresenters.
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.batchdetail.updates.UpdatesFragment screen) {
                    screen.setPresenter(new BasePresenter<>(dataManager(), schedulerProvider(), compositeDisposable()));
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity screen) {
                    screen.presenter = new co.valmera.app.ui.common.videostore.coursedetail.CourseDetailPresenterImpl<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity screen) {
                    screen.presenter = new co.valmera.app.ui.common.videostore.courseListing.CourseListingPresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                    // The object from uxCamSingleton() is created here if nothing has asked for it
                    // yet.
                    screen.uxCamSingleton = uxCamSingleton();
                }

                @Override
                public void inject(co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity screen) {
                    // A class named Presenter from the categoryListing package.
                    screen.presenter = new co.valmera.app.ui.common.videostore.categoryListing.Presenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }

                @Override
                public void inject(co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity screen) {
                    // RecommendCoursePresenter from the recommendcourse package, not the
                    // RecommendCoursePresenterImpl that the store's RecommendCourseActivity gets.
                    screen.presenter = new co.valmera.app.ui.common.recommendcourse.RecommendCoursePresenter<>(dataManager(), schedulerProvider(), compositeDisposable());
                }
            };
        }

        @Override
        public ViewModelProvider.Factory viewModelFactory() {
            // Builds a new map and a new ViewModelFactory on every call. The keys are exact
            // classes compared by HashMap equality, so a subclass of a registered view model has
            // no entry of its own. Each value is a Provider whose get builds a new view model.
            Map<Class<? extends ViewModel>, Provider<ViewModel>> creators = new HashMap<>();
            // this::baseViewModel fits Provider<ViewModel> because a BaseViewModel is returned
            // where a ViewModel is expected, and every get makes a new one.
            creators.put(BaseViewModel.class, this::baseViewModel);
            // Every creator below calls baseViewModel inside its lambda, so two view models built
            // from this map never share a BaseViewModel instance.
            creators.put(VMTestViewModel.class, () -> new VMTestViewModel(baseViewModel(), dataManager()));
            // BottomSheetBaseActivityViewModel takes the application as well as the BaseViewModel
            // and DataManager.
            creators.put(co.valmera.app.ui.base.BottomSheetBaseActivityViewModel.class,
                    () -> new co.valmera.app.ui.base.BottomSheetBaseActivityViewModel(baseViewModel(), application(), dataManager()));
            // LoginActivityViewModel and SignUpViewModel take the BaseViewModel, the DataManager,
            // the SchedulerProvider and a CompositeDisposable from the module.
            creators.put(co.valmera.app.ui.common.loginV2.LoginActivityViewModel.class, () -> new co.valmera.app.ui.common.loginV2.LoginActivityViewModel(
                    baseViewModel(), dataManager(), schedulerProvider(), compositeDisposable()));
            creators.put(co.valmera.app.ui.common.signup.SignUpViewModel.class, () -> new co.valmera.app.ui.common.signup.SignUpViewModel(
                    baseViewModel(), dataManager(), schedulerProvider(), compositeDisposable()));
            // One get here calls baseViewModel twice: once for LoginV2ViewModel and once for the
            // BottomSheetBaseActivityViewModel built inline. That inline instance is separate from
            // any the BottomSheetBaseActivityViewModel key's provider returns.
            creators.put(co.valmera.app.ui.common.loginV2.LoginV2ViewModel.class, () -> new co.valmera.app.ui.common.loginV2.LoginV2ViewModel(
                    compositeDisposable(), schedulerProvider(), baseViewModel(), application(), dataManager(),
                    new co.valmera.app.ui.base.BottomSheetBaseActivityViewModel(baseViewModel(), application(), dataManager())));
            // The posters, live course list and store faculties view models take a BaseViewModel
            // plus the DataManager, and two of them also take the SchedulerProvider.
            creators.put(co.valmera.app.ui.tutor.grow.PostersViewModel.class,
                    () -> new co.valmera.app.ui.tutor.grow.PostersViewModel(baseViewModel(), dataManager(), schedulerProvider()));
            creators.put(co.valmera.app.ui.common.liveClasses.CourseListLiveViewModel.class,
                    () -> new co.valmera.app.ui.common.liveClasses.CourseListLiveViewModel(baseViewModel(), dataManager()));
            creators.put(co.valmera.app.ui.common.videostore.viewmodel.StoreFacultiesViewModel.class,
                    () -> new co.valmera.app.ui.common.videostore.viewmodel.StoreFacultiesViewModel(baseViewModel(), dataManager(), schedulerProvider()));
            // The argument order differs from the other creators: DataManager,
            // CompositeDisposable, SchedulerProvider, then the BaseViewModel.
            creators.put(co.valmera.app.ui.tutor.batchdetails.BatchDetailViewModel.class,
                    () -> new co.valmera.app.ui.tutor.batchdetails.BatchDetailViewModel(dataManager(), compositeDisposable(), schedulerProvider(), baseViewModel()));
            // ViewModelFactory receives only this map, so a view model class gets a creator only
            // if it is put above.
            return new ViewModelFactory(creators);
        }

        private synchronized ChatHelper chatHelper() {
            // Only the application's inject uses it, so it is built the first time
            // inject(application) runs.
            if (chatHelper == null) chatHelper = new ChatHelper();
            return chatHelper;
        }

        private synchronized UxCamSingleton uxCamSingleton() {
            // Shared by CommonOnlinePayActivity, NotificationPanelActivity, CourseListingActivity
            // and the application.
            if (uxCamSingleton == null) uxCamSingleton = new UxCamSingleton();
            return uxCamSingleton;
        }

        private synchronized DownloadStatusNotifier downloadStatusNotifier() {
            // First use calls context() and dataManager(). dataManager locks this Component too,
            // so the nested call re-enters the held lock, and it builds the DataManager if nothing
            // has yet.
            if (downloadStatusNotifier == null) downloadStatusNotifier = new DownloadStatusNotifier(context(), dataManager());
            return downloadStatusNotifier;
        }
    }
}
