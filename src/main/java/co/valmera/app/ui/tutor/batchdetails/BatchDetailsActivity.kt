/*
 * Shows the details screen for one batch, as seen by a tutor. It takes a batch code from the
 * launching intent and asks BatchDetailViewModel for the batch, then for the tab order, then for a
 * survey key; each request starts only after the previous LiveData reports success. The loaded
 * BatchList and its co-owner settings object are the shared state: every tab fragment is built
 * from them, and settings returned by child screens are merged back into that same object and
 * pushed to the fragments. Tab fragments call back through the listener interfaces this activity
 * implements, and child activities report through request and result codes handled in
 * onActivityResult. Local broadcasts and the application's event bus bring in new announcements,
 * homework refreshes and share prompts.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.bindings.ActivityBatchDetailsBinding
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.appSharability.AppShareListener
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData
import co.valmera.app.ui.common.appSharability.dialog.AppShareBottomSheetDialog
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment
import co.valmera.app.ui.common.live.LiveFragment
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.attendance.AttendanceFragment
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CommonUtils
import co.valmera.app.utils.DeeplinkRouter
import co.valmera.app.utils.ShareUtils
import co.valmera.app.utils.events.BatchUpdateEvent
import co.valmera.app.utils.events.StudentsAddedEvent
import co.valmera.edut.R
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import permission.model.Permission
import java.io.Serializable

class BatchDetailsActivity : BaseActivity(), View.OnClickListener, AppShareListener, StudyMaterialFragment.StudyMaterialListener,
        AttendanceFragment.AttendanceListener, AnnouncementHistoryFragment.AnnouncementHistoryListener, HomeworkFragment.HomeworkListener,
        OverviewFragment.OverviewListener, ResourcesFragment.OnResourcesInteractionListener, StudentsFragment.StudentsListener
        , BatchDetailsTestsFragment.TestsListener {

    // The Int constants fall into two groups. Request codes are passed to startActivityForResult:
    // PARAM_ADD_STUDENT, PARAM_ADD_ANNOUNCEMENT, PARAM_UPDATE_BATCH_REQUEST, PARAM_BATCH_SETTINGS,
    // REQ_CHANGE_TIMING and REQ_EDIT_TIMING. Result codes come back from child screens:
    // PARAM_UPDATE_ANNOUNCEMENT, PARAM_DELETE_ANNOUNCEMENT, BATCH_UPDATE_CODE,
    // BATCH_DATE_TIME_UPDATE, BATCH_CLOSED_CODE, BATCH_CODE_RESULT and PARAM_BATCH_CREATE.
    // onActivityResult switches on the request code first and the result code second, so each
    // value must stay distinct within its group. The String constants are intent extra keys shared
    // with the launched screens.
    companion object {
        const val PARAM_ADD_STUDENT = 101
        const val PARAM_ADD_ANNOUNCEMENT = 765
        const val PARAM_UPDATE_ANNOUNCEMENT = 767
        const val PARAM_DELETE_ANNOUNCEMENT = 768
        const val PARAM_UPDATE_BATCH_REQUEST = 1231
        const val PARAM_BATCH_SETTINGS = 1222
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        const val PARAM_BATCH_OWNER_UID = "PARAM_BATCH_OWNER_UID"
        const val PARAM_BATCH_OWNER_NAME = "PARAM_BATCH_OWNER_NAME"
        const val PARAM_BATCH_OWNER_PRO_STATUS = "PARAM_BATCH_OWNER_PRO_STATUS"
        const val PARAM_IS_BATCH_PREMIUM = "PARAM_IS_BATCH_PREMIUM"
        const val PARAM_IS_ONLINE_BATCH = "PARAM_IS_ONLINE_BATCH"
        const val PARAM_BATCH_SHARE_MESSAGE = "PARAM_BATCH_SHARE_MESSAGE"
        const val PARAM_BATCH_NAME = "PARAM_BATCH_NAME"
        const val PARAM_ADD_TYPE = "param_add_type"
        const val PARAM_OPEN_TAB = "param_open_tab"
        const val PARAM_OPEN_TAB_JOIN = "PARAM_OPEN_TAB_JOIN"
        const val PARAM_COWNER_SETTINGS = "param_coowner_settings"
        const val PARAM_BATCH_DETAILS = "param_batch_details"
        const val OPEN_FROM_SETTINGS = "OPEN_FROM_SETTINGS"
        const val BATCH_UPDATE_CODE = 12311
        const val BATCH_DATE_TIME_UPDATE = 12321
        const val BATCH_CLOSED_CODE = 12322
        const val PARAM_ADDED_STUDENTS = "param_added_students"
        const val BATCH_CODE_RESULT = 1001
        private const val PARAM_BATCH_CREATE = 12326
        const val REQ_CHANGE_TIMING = 9432
        const val OPEN_TIMING = "OPEN_TIMING"
        const val REQ_EDIT_TIMING = 9433
        const val ERROR = "Error in displaying Batch !!"
    }

    // Set only through setPremium or onPremiumChanged. When it is true, isHostActive shows the
    // archive message and returns false instead of checking the owner's premium status.
    private var isPremiumChecked: Boolean = false
    // Holds the tab to select once the pager is built. It stays null unless the intent carries a
    // non-null PARAM_OPEN_TAB.
    private var openTab: String? = null


    // Read from the launching intent and used for the batch-detail and tab-order fetches and for
    // the join-requests screen. It is non-null after onCreate, because onCreate finishes the
    // activity when the extra is missing.
    private var batchCode: String? = null
    // One-shot flag read from PARAM_OPEN_TAB_JOIN. setupViewPager clears it before opening the
    // join-requests screen, so a later pager rebuild does not open that screen again.
    private var openJoinTabOnStart: Boolean = false
    private lateinit var viewModel: BatchDetailViewModel
    private lateinit var binding: ActivityBatchDetailsBinding
    private var overviewFragment: OverviewFragment? = null
    // True only while the homework page is selected. isJoinTabSelected returns it.
    private var isJoinTabOpen: Boolean = false

    override fun getBaseViewModel(): BaseViewModel {
        return viewModel.getBase()
    }

    // Null until the batch-detail fetch succeeds. It is replaced when the update screen returns
    // BATCH_UPDATE_CODE, and it becomes null if that result has no usable batch.
    private var batch: BatchList? = null


    private var studentsFragment: BatchStudentFragment? = null
    private var announcementHistoryFragment: AnnouncementHistoryFragment? = null
    // Shared by two writers. onBatchLoaded adds batchId, batchName and batchCode, and the page
    // listener sets batchTab before each tab-view event, so tab events carry the batch fields once
    // the batch has loaded.
    val analyticsMap = HashMap<String, Any>()
    // Holds the last list of co-owner permission entries returned by the settings screen.
    // applyCoownerSettings folds it into batchCoownerSettings.
    private var coownerSettingsList: ArrayList<BatchCoownerSettingsModel>? = null
    private var attendanceFragment: AttendanceFragment? = null
    private var resourcesFragment: ResourcesFragment? = null
    private var studyMaterialFragment: StudyMaterialFragment? = null
    private var homeworkFragment: HomeworkFragment? = null
    private var disposable: Disposable? = null
    private var testsFragment: BatchDetailsTestsFragment? = null
    // Stays null when the server returns no tabs, which makes setupViewPager fall back to the
    // fixed tab list.
    private var batchTabsOrderSettings: BatchTabsOrderSettings? = null
    private var pagerAdapter: TabPagerAdapter? = null
    // Initialised in setupTabs and replaced by updateBatchDays.
    private var batchDays: ArrayList<Day>? = null
    private var liveFragment: LiveFragment? = null
    // Taken from the loaded batch. The same object is handed to each tab fragment and changed in
    // place by updateCoownerPermissions, so every holder sees those changes.
    private var batchCoownerSettings: BatchCoownerSettings?=null

    // Registered in onCreate for the announcement_broadcast_event action. It forwards the
    // param_new_announcement extra to the announcements tab only when that extra is a
    // NoticeHistoryItem. Any other value, or a missing tab, is ignored.
    private val newAnnouncementReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val parcelableExtra = intent.getParcelableExtra<Parcelable>("param_new_announcement")
            val item = if (parcelableExtra is NoticeHistoryItem) parcelableExtra else null
            if (item != null) {
                announcementHistoryFragment?.addNotice(item)
            }
        }
    }

    // Registered for the API_CREATE_TUTOR_HW action. It reloads the homework tab if that tab has
    // been set up and does not read the intent at all.
    private val newHomeworkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (homeworkFragment != null) {
                homeworkFragment?.refreshHomework()
            }
        }
    }

    // The view and ViewModel are created first. The intent check comes next and, when
    // PARAM_BATCH_CODE is missing, finishes the activity before any receiver, fetch or observer is
    // set up.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchDetailsBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this, vmFactory)[BatchDetailViewModel::class.java]
        setContentView(binding.root)

        if (intent != null && intent.getStringExtra(PARAM_BATCH_CODE) != null) {
            batchCode = intent.getStringExtra(PARAM_BATCH_CODE)
            if (intent.hasExtra(PARAM_OPEN_TAB))
                if (intent.getStringExtra(PARAM_OPEN_TAB) != null) {
                    openTab = intent.getStringExtra(PARAM_OPEN_TAB)
                }
            openJoinTabOnStart = intent.getBooleanExtra(PARAM_OPEN_TAB_JOIN, false)
        } else {
            showError(ERROR)
            finish()
            return
        }

        injectDependencies()
        // Both receivers are registered with the app-local broadcast manager and stay registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newAnnouncementReceiver, IntentFilter("announcement_broadcast_event"))
        LocalBroadcastManager.getInstance(this).registerReceiver(newHomeworkReceiver, IntentFilter("API_CREATE_TUTOR_HW"))

        // The fetch starts before the observers attach. LiveData hands its latest value to an
        // observer when the observer becomes active, so a result that arrives first is still
        // delivered.
        viewModel.fetchBatchDetail(batchCode)
        observeViewModel()
        subscribeToRxBus()

        binding.fabBatchDetails.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.ivToolbarSettings.setOnClickListener(this)
    }

    private fun subscribeToRxBus() {
        // Listens on the application's event bus for the activity's lifetime; onDestroy disposes
        // the subscription. Only AppSharingData events trigger anything: each one is tagged with
        // LIVE_CLASS_ENDED event data and shown in a share bottom sheet with this activity as its
        // listener. Other event types are dropped, and stream errors are logged.
        val t = (applicationContext as ValmeraApplication).cloudMessagingHandlerPrimary.toObservable()
        disposable = t.subscribe({ o: Any? ->
            if (o is AppSharingData) {
                o.cleverTapEventData = CleverTapEventData("LIVE_CLASS_ENDED", null)
                AppShareBottomSheetDialog.getInstance(this, o, this).show()
            }
        }, { throwable: Throwable -> CommonUtils.logException(Exception(throwable.message)) })
    }

    // Re-runs the premium check on every resume. The upgrade sheet, the expiry toast or the
    // archive message can therefore reappear each time the screen returns to the foreground.
    override fun onResume() {
        super.onResume()
        isHostActive()
    }


    private fun injectDependencies() {
        activityComponent.inject(this)
    }


    // Runs only after the tab-order fetch succeeds. If that fetch fails, the pager is never built.
    private fun setupTabs() {
        setupToolbar()
        setupViewPager()
        updateBatchHeader()
        batchDays = Day.getDaysList(true)
    }


    // The status and premium labels are always hidden here. The role reads OWNER only when the
    // view model says the current tutor owns the batch; otherwise it reads FACULTY, including
    // while batch is null.
    private fun updateBatchHeader() {
        val batchName = batch?.name?.trim()
        binding.tvBatchName.text = batchName

        binding.tvBatchStatus.visibility = View.GONE
        binding.tvBatchPremium.visibility = View.GONE

        if (viewModel.isCurrentTutor(batch?.ownerId)) {
            binding.tvBatchRole.text = AppConstants.BatchRole.OWNER.toString()
        } else {
            binding.tvBatchRole.text = AppConstants.BatchRole.FACULTY.toString()
        }
    }

    // With isPremiumChecked true, it shows the archive message and returns false. Otherwise: no
    // batch yet returns true. An owner premium status equal to YesNo.NO opens the upgrade sheet if
    // the current tutor is the owner, or shows an expiry toast to anyone else, and then returns
    // false. Any other status returns true. Callers use the result as a gate, so each gated call
    // can also show one of these prompts.
    override fun isHostActive(): Boolean {
        if (!isPremiumChecked) {
            val currentBatch = this.batch ?: return true

            if (currentBatch.ownerPremiumStatus == AppConstants.YesNo.NO.value) {
                if (viewModel.isCurrentTutor(currentBatch.ownerId)) {
                    UpgradeProTutorFragment().show(supportFragmentManager, UpgradeProTutorFragment.TAG)
                } else {
                    showToast(R.string.premium_expired_purchase_again, false)
                }
                return false
            }
            return true
        } else {
            showArchiveMessage(R.string.archive_batch)
            return false
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
    }

    // Builds the tab pager. Each setup call follows its addTab and finds its pager position
    // through positionOf on the tab title.
    private fun setupViewPager() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)

        // Server-driven layout: Overview always comes first, then each active tab in sorted order.
        // A tab with isActive 0 is skipped, and an unknown tabId adds nothing. Example: tabs
        // ordered STUDENTS (active), TESTS (inactive), ASSIGNMENTS (active) produce Overview,
        // Students, Assignments.
        if (batchTabsOrderSettings != null && !batchTabsOrderSettings!!.data.tabs.isEmpty()) {
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_overview))
            setupOverviewFragment()

            for (tab in batchTabsOrderSettings!!.data.tabs) {
                if (tab.isActive == 0) {
                    continue
                }

                val tabType = tab.tabId
                when {
                    tabType == AppConstants.TabType.ATTENDANCE.value -> {
                        pagerAdapter?.addTab(tab.label)
                        // Attendance is located by its server label, not by the string resource
                        // that setupAttendanceFragment uses.
                        setupAttendanceTab(tab)
                    }
                    tabType == AppConstants.TabType.ANNOUNCEMENTS.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupAnnouncementFragment()
                    }
                    tabType == AppConstants.TabType.STUDENTS.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupStudentsFragment()
                    }
                    tabType == AppConstants.TabType.ASSIGNMENTS.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupHomeworkFragment()
                    }
                    tabType == AppConstants.TabType.TESTS.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupTestsFragment()
                    }
                    tabType == AppConstants.TabType.VIDEOS.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupResourcesFragment()
                    }
                    tabType == AppConstants.TabType.STUDY_MATERIAL.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupStudyMaterialFragment()
                    }
                    tabType == AppConstants.TabType.LIVE_VIDEOS.value -> {
                        pagerAdapter?.addTab(tab.label)
                        setupLiveFragment()
                    }
                }
            }

        } else {
            // Fallback used when no tab settings were loaded: a fixed list of tabs. Resources is
            // included only when hasResourcesFeature is true, and the same check guards both its
            // title and its fragment so the two stay paired.
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_students))
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_tests))
            if (viewModel.hasResourcesFeature()) {
                pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_resources))
            }
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter?.addTab(getString(R.string.view_pager_batch_details_live))

            setupOverviewFragment()
            setupStudentsFragment()
            setupAttendanceFragment()
            setupHomeworkFragment()
            setupAnnouncementFragment()
            setupTestsFragment()
            if (viewModel.hasResourcesFeature()) {
                setupResourcesFragment()
            }
            setupStudyMaterialFragment()
            setupLiveFragment()
        }

        // The adapter is attached only when it was created. tabLayout then takes its titles from
        // the pager.
        pagerAdapter?.apply {
            binding.viewPager.adapter = this
            // The limit equals the page count, so every page stays alive. Fragments therefore keep
            // their state and listeners while off screen.
            binding.viewPager.offscreenPageLimit = count
            binding.tabLayout.setupWithViewPager(binding.viewPager)
        }

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Whatever the adapter holds is cast to BaseFragment, so every registered fragment
                // must extend it.
                val baseFragment = pagerAdapter?.getItem(position) as BaseFragment
                // Load the tab's data the first time it is shown
                if (!baseFragment.isDataLoaded()) {
                    baseFragment.loadData()
                }

                // The join-tab flag is true only while the homework page is shown.
                isJoinTabOpen = baseFragment is HomeworkFragment
                // The FAB is hidden on every page change. Fragments can show it again through
                // setFabVisibility.
                binding.fabBatchDetails.visibility = View.GONE

                // Records the title of the page that is now current.
                analyticsMap["batchTab"] = pagerAdapter?.getPageTitle(binding.viewPager.currentItem).toString()
                AnalyticsTracker2.trackTabView(this@BatchDetailsActivity, analyticsMap)
                // Detailed tab tracking runs only once the batch and its code are known.
                // trackTabClick also needs a recognised title before it sends anything.
                if (batch != null && batch?.batchCode != null)
                    trackTabClick(pagerAdapter?.getPageTitle(binding.viewPager.currentItem),
                            batch!!.batchId, batch!!.batchCode!!)

                try {
                    // Tells the attendance tab whether it is the selected page. Exceptions are
                    // logged, so the rest of the listener still completes.
                    attendanceFragment?.setAttendanceVisible(baseFragment is AttendanceFragment)
                } catch (e: Exception) {
                    CommonUtils.logException(e)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // When openTab is "videos", a video is also opened from the PARAM_THREE extra. The URL is
        // decoded when ViewUtils reports it as encoded, and it is routed as a UTIL_VIDEO deeplink
        // only when it passes ViewUtils.isValidUrl.
        if (openTab != null) {
            scrollToOpenTab()
            if (openTab == "videos") {
                var url = intent.getStringExtra("PARAM_THREE")
                if (url != null) {
                    url = if (ViewUtils.isEncodedUrl(url))
                        ViewUtils.decodeUrl(url)
                    else url
                    if (ViewUtils.isValidUrl(url)) {
                        val deeplinkModel = DeeplinkModel()
                        deeplinkModel.screen = "UTIL_VIDEO"
                        deeplinkModel.paramOne = url
                        deeplinkModel.paramTwo = ShareUtils.VideoHostType.YOUTUBE_HTML.type
                        deeplinkModel.paramThree = "false"
                        DeeplinkRouter.handleDeeplink(this, deeplinkModel, null)
                    }
                }
            }
        }
        // The flag is cleared first either way. A non-owner, or a batch whose ownerId is -1, needs
        // the co-owner student-management permission set to YES; without it the method returns
        // before the requests screen opens.
        if (openJoinTabOnStart) {
            openJoinTabOnStart = false
            if (batch?.ownerId == -1 || !viewModel.isCurrentTutor(batch?.ownerId)) {
                if (batchCoownerSettings?.studentManagementPermission != AppConstants.YesNo.YES.value) return
            }
            // PARAM_IS_BATCH_PREMIUM is filled by calling isHostActive(), so opening this screen
            // can also show that method's prompts.
            startActivity(Intent(this@BatchDetailsActivity, RequestedStudentsActivity::class.java).apply {
                putExtra(PARAM_BATCH_CODE, batchCode)
                putExtra(PARAM_BATCH_SHARE_MESSAGE, batch?.shareMessage)
                putExtra(PARAM_BATCH_ID, batch?.batchId)
                putExtra(PARAM_BATCH_OWNER_ID, batch?.ownerUserId)
                putExtra(PARAM_IS_ONLINE_BATCH, false)
                putExtra(PARAM_COWNER_SETTINGS, batchCoownerSettings)
                putExtra(PARAM_IS_BATCH_PREMIUM, isHostActive())
            })

        }
    }

    // Every setup method here follows one pattern. It asks TabPagerAdapter.findFragment for a
    // fragment at the title's position and creates a new one only when none is found. It then
    // registers the fragment with the adapter and keeps a field reference for later calls. A live
    // fragment can only be created from a batch; without a batch, null is registered.
    private fun setupLiveFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_live))
            liveFragment = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, index) as LiveFragment?

            if (liveFragment == null) {
                liveFragment = batch?.let { LiveFragment.newInstance(it.batchId, AppConstants.GroupType.BATCH.value) }
            }
            registerFragment(liveFragment)
        }
    }

    // Study material is created even without a batch, receiving a possibly null batch and possibly
    // null settings.
    private fun setupStudyMaterialFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_study_material))
            studyMaterialFragment = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, index) as? StudyMaterialFragment
            if (studyMaterialFragment == null) {
                studyMaterialFragment = StudyMaterialFragment.newInstance(batch, batchCoownerSettings, false, 0)
            }
            registerFragment(studyMaterialFragment)
        }
    }

    private fun setupResourcesFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_resources))
            resourcesFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                    binding.viewPager.id, index) as? ResourcesFragment
            if (resourcesFragment == null) {
                resourcesFragment = ResourcesFragment.newInstance(batch?.toBaseModel(), batchCoownerSettings, false, 0)
            }
            registerFragment(resourcesFragment)
        }
    }

    // Tests follow the same pattern, also accepting a null batch or null settings.
    private fun setupTestsFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_tests))
            testsFragment = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, index) as? BatchDetailsTestsFragment
            if (testsFragment == null) {
                testsFragment = BatchDetailsTestsFragment.newInstance(batch, batchCoownerSettings)
            }
            registerFragment(testsFragment)
        }
    }

    // Homework, students and announcements are created only from a non-null batch. Inside run,
    // batchCoownerSettings is qualified with this@BatchDetailsActivity because the batch's own
    // batchCoownerSettings property would otherwise shadow the activity field.
    private fun setupHomeworkFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_homework))
            homeworkFragment = TabPagerAdapter.findFragment(supportFragmentManager,
                    binding.viewPager.id, index) as? HomeworkFragment
            if (homeworkFragment == null) {
                homeworkFragment = batch?.run {
                    HomeworkFragment.newInstance(batchCode, batchId, ownerId, this@BatchDetailsActivity.batchCoownerSettings)
                }
            }
            registerFragment(homeworkFragment)
        }
    }

    private fun setupStudentsFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_students))
            studentsFragment = TabPagerAdapter.findFragment(
                    supportFragmentManager, binding.viewPager.id, index) as? BatchStudentFragment
            if (studentsFragment == null) {
                studentsFragment = batch?.run {
                    BatchStudentFragment.newInstance(shareMessage, batchCode, batchId, ownerId, false, this@BatchDetailsActivity.batchCoownerSettings)
                }
            }
            registerFragment(studentsFragment)
        }
    }

    private fun setupAnnouncementFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_announcements))
            announcementHistoryFragment = TabPagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id, index) as? AnnouncementHistoryFragment
            if (announcementHistoryFragment == null) {
                announcementHistoryFragment = batch?.run {
                    AnnouncementHistoryFragment.newInstance(batchCode, ownerId, this@BatchDetailsActivity.batchCoownerSettings, name)
                }
            }
            registerFragment(announcementHistoryFragment)
        }
    }

    // An attendance fragment needs non-null co-owner settings to be created; without them, null is
    // registered.
    private fun setupAttendanceTab(tab: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel) {
        pagerAdapter?.apply {
            val index = positionOf(tab.label)
            attendanceFragment = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, index) as? AttendanceFragment
            if (attendanceFragment == null) {
                attendanceFragment = batchCoownerSettings?.run { AttendanceFragment.newInstance(this) }
            }

            registerFragment(attendanceFragment)
        }
    }


    // Same as setupAttendanceTab, except that it finds the position from the fixed attendance
    // title used by the fallback layout.
    private fun setupAttendanceFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_attendance))
            attendanceFragment = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, index) as? AttendanceFragment
            if (attendanceFragment == null) {
                attendanceFragment = batchCoownerSettings?.run { AttendanceFragment.newInstance(this) }
            }

            registerFragment(attendanceFragment)
        }
    }

    private fun setupOverviewFragment() {
        pagerAdapter?.apply {
            val index = positionOf(getString(R.string.view_pager_batch_details_overview))
            overviewFragment = TabPagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id, index) as? OverviewFragment

            if (overviewFragment == null) {
                overviewFragment = OverviewFragment.newInstance(this@BatchDetailsActivity.batch, batchCoownerSettings)
            }
            registerFragment(overviewFragment)
        }
    }

    // Posted to the pager's queue, so it runs after the current setup code returns. Overview,
    // Students, "TutorAttendanceFragment", Announcements, Tests and Resources match by fragment
    // TAG. Homework, study material and live match when openTab equals their position written as
    // text; in the fallback layout, "3" selects homework. Any other value is upper-cased and
    // looked up as a title.
    private fun scrollToOpenTab() {
        binding.viewPager.post {
            if (pagerAdapter == null) return@post

            if (openTab == OverviewFragment.TAG) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_overview))
            } else if (openTab == StudentsFragment.TAG) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_students))
            } else if (openTab == "TutorAttendanceFragment") {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_attendance))
            } else if (openTab == AnnouncementHistoryFragment.TAG) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_announcements))
            } else if (openTab == BatchDetailsTestsFragment.TAG) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_tests))
            } else if (openTab == ResourcesFragment.TAG) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_resources))
            } else if (openTab == pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_homework)).toString()) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_homework))
            } else if (openTab == pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_study_material)).toString()) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_study_material))
            } else if (openTab == pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_live)).toString()) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_live))
            } else {
                // In the default case, a result equal to YesNo.NO.value, or one not below count,
                // leaves the selection unchanged. toUpperCase uses the default locale.
                val index = pagerAdapter!!.positionOf(openTab?.toUpperCase())
                if (index != AppConstants.YesNo.NO.value) {
                    if (index < pagerAdapter!!.count) {
                        binding.viewPager.currentItem = index
                    }
                }
            }
        }
    }

    override fun getBatch(): BatchList? {
        return batch
    }

    override fun onAnnouncementsTabScroll() {
        overviewFragment?.isDataLoaded()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fab_batch_details -> onFabClicked()
            R.id.iv_back -> onBackPressed()
            R.id.iv_toolbar_settings -> openBatchSettings()
        }
    }

    // The FAB acts on the page currently shown: announcements add a notice, tests receive
    // onFabClick("FAB"), resources show their add options, and homework adds an assignment. On any
    // other page it does nothing.
    private fun onFabClicked() {
        val fragment = pagerAdapter?.getItem(binding.viewPager.currentItem)
        if (fragment is AnnouncementHistoryFragment) {
            announcementHistoryFragment?.onAddNoticeClicked()
            return
        }

        if (fragment is BatchDetailsTestsFragment) {
            testsFragment?.onFabClick("FAB")
            return
        }
        if (fragment is ResourcesFragment) {
            resourcesFragment?.onAddOptionsRequested()
            return
        }
        if (fragment is HomeworkFragment) {
            homeworkFragment?.onAddHomeworkClicked()
        }
    }

    // Back always finishes with BATCH_CLOSED_CODE rather than the default result.
    override fun onBackPressed() {
        finishWithResult()
    }

    // Runs only when isHostActive allows it. trackSettingsClick is called while the map holds only
    // batchId and batchCode; the other fields are added afterwards for AnalyticsManager. Any
    // exception from tracking is logged and the settings screen still opens with the batch and the
    // co-owner settings. Its result returns under PARAM_BATCH_SETTINGS.
    override fun openBatchSettings() {
        if (isHostActive()) {
            try {
                val map = HashMap<String, Any>()
                if (batch != null) {
                    map["batchId"] = batch!!.batchId
                    map["batchCode"] = batch!!.batchCode

                    AnalyticsTracker2.trackSettingsClick(this, map)
                    map["batchName"] = batch!!.name
                    map["batchCategory"] = batch!!.categoryName
                    map["batchSubject"] = batch!!.subjectName
                    map["batchCourse"] = batch!!.courseName
                    map["ACTION"] = "Batch settings click"
                    AnalyticsManager.track(map, this)
                }
            } catch (e: Exception) {
                CommonUtils.logException(e)
            }

            val intent = Intent(this, BatchSettingsActivity::class.java)
            intent.putExtra(PARAM_BATCH_DETAILS, batch)
            intent.putExtra(PARAM_COWNER_SETTINGS, batchCoownerSettings)
            startActivityForResult(intent, PARAM_BATCH_SETTINGS)
        }
    }

    private fun finishWithResult() {
        setResult(BATCH_CLOSED_CODE, Intent())
        finish()
    }

    // The result returns as PARAM_UPDATE_BATCH_REQUEST, where a returned batch code restarts this
    // screen.
    private fun openCreateBatch() {
        val intent = Intent(this, CreateBatchActivity::class.java)
        intent.putExtra(PARAM_BATCH_DETAILS, batch)
        startActivityForResult(intent, PARAM_UPDATE_BATCH_REQUEST)
    }

    // Edit-icon analytics run only when the screen is not opened from settings. A null subjects
    // throws on !!, which is logged and skips the event. OPEN_TIMING is true only when type is
    // exactly 1231190; the settings path passes BATCH_UPDATE_CODE (12311), so it sends false. The
    // result returns under REQ_CHANGE_TIMING.
    override fun openUpdateBatch(type: Int, open_from_settings: Boolean) {
        val intent = Intent(this, UpdateBatchActivity::class.java)
        intent.putExtra(PARAM_BATCH_DETAILS, batch)
        intent.putExtra(OPEN_FROM_SETTINGS, open_from_settings)

        if (!open_from_settings) {
            try {
                if (batch != null) {
                    val map = HashMap<String, Any>()
                    map["ACTION"] = "Batch edit icon click"
                    map["batchId"] = batch!!.batchId
                    map["batchCode"] = batch!!.batchCode
                    map["batchName"] = batch!!.name
                    map["batchCategory"] = batch!!.subjects!!
                    map["batchCourse"] = batch!!.courseName
                    AnalyticsManager.track(map, this)
                }
            } catch (e: Exception) {
                CommonUtils.logException(e)
            }
        }

        intent.putExtra(OPEN_TIMING, type == 1231190)
        startActivityForResult(intent, REQ_CHANGE_TIMING)
    }

    // A tutor with premium always gets edit permission 1, and the method returns early. Otherwise
    // the owner gets 1 and anyone else gets batchEditPermission from the batch's own co-owner
    // settings rather than from the activity field. That value is null when the batch or its
    // settings are missing.
    override fun openBatchTimings() {
        val intent = Intent(this, BatchTimingActivity::class.java)
        intent.putExtra(PARAM_BATCH_CODE, batch?.batchCode)
        intent.putExtra(PARAM_COURSE_ID, batch?.courseId)
        intent.putExtra(PARAM_BATCH_ID, batch?.batchId)
        intent.putExtra(PARAM_BATCH_OWNER_ID, batch?.ownerId)
        intent.putExtra(PARAM_BATCH_OWNER_UID, batch?.ownerUserId)
        intent.putExtra(PARAM_BATCH_OWNER_NAME, batch?.ownerName)
        if (viewModel.isTutor() && viewModel.isPremium()) {
            intent.putExtra("PARAM_HAS_EDIT_PERM", 1 as Serializable)
            startActivityForResult(intent, REQ_EDIT_TIMING)
            return
        }
        var hasEditPermission: Int? = null
        if (viewModel.isCurrentTutor(batch?.ownerId)) {
            hasEditPermission = 1
        } else {
            hasEditPermission = batch?.batchCoownerSettings?.batchEditPermission
        }
        intent.putExtra("PARAM_HAS_EDIT_PERM", hasEditPermission)
        startActivityForResult(intent, REQ_EDIT_TIMING)
    }


    fun setPremium(premium: Boolean) {
        isPremiumChecked = premium
    }

    override fun isPremium(): Boolean {
        return isPremiumChecked
    }

    override fun setFabVisibility(visible: Boolean) {
        binding.fabBatchDetails.visibility = ViewUtils.toVisibility(visible)
    }

    // Gated by isHostActive. The preview's result arrives under PARAM_ADD_ANNOUNCEMENT with an
    // update or delete result code.
    override fun onAnnouncementClick(noticeHistoryItem: NoticeHistoryItem) {
        if (isHostActive()) {
            val intent = Intent(this, AnnouncementPreviewActivity::class.java)
            intent.putExtra("param_notice_item", noticeHistoryItem)
            intent.putExtra(PARAM_BATCH_CODE, batch?.batchCode)
            intent.putExtra(PARAM_BATCH_OWNER_ID, batch?.ownerId)
            intent.putExtra(PARAM_BATCH_OWNER_PRO_STATUS, batch?.ownerPremiumStatus)
            intent.putExtra(PARAM_COWNER_SETTINGS, batchCoownerSettings)
            intent.putExtra(PARAM_BATCH_NAME, batch?.name)
            startActivityForResult(intent, PARAM_ADD_ANNOUNCEMENT)
        }
    }

    override fun onAddStudentsClick() {
        openAddStudents()

    }

    // Does nothing when the students tab was never created. Otherwise it switches that tab's list
    // between requested and current students and moves the pager to it.
    override fun onJoinRequestsToggled(isShowRequests: Boolean) {
        if (studentsFragment != null) {
            if (isShowRequests) {
                studentsFragment?.setStudentsType(AppConstants.BatchType.REQUESTED.value)
            } else {
                studentsFragment?.setStudentsType(AppConstants.BatchType.CURRENT.value)
            }

            if (pagerAdapter != null) {
                binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_students))
            }
        }

    }

    override fun onAnnouncementTabRequested() {
        if (pagerAdapter != null) {
            binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_announcements))
        }
    }

    override fun onAttendanceTabRequested() {
        if (pagerAdapter != null) {
            binding.viewPager.currentItem = pagerAdapter!!.positionOf(getString(R.string.view_pager_batch_details_attendance))
        }
    }

    // The days are stored either way. The overview's timings are rebuilt from them only when
    // isBatchAdded is true.
    override fun updateBatchDays(batchDays: ArrayList<Day>, isBatchAdded: Boolean) {
        this.batchDays = batchDays
        if (isBatchAdded) {
            overviewFragment?.setTimings(viewModel.buildTimings(batchDays))
        }
    }

    // The result arrives under PARAM_ADD_STUDENT and carries the list of added students.
    override fun openAddStudents() {
        val intent = Intent(this, AddStudentsActivity::class.java)
        intent.putExtra(PARAM_BATCH_ID, batch?.batchId)
        intent.putExtra(PARAM_BATCH_CODE, batch?.batchCode)
        intent.putExtra(PARAM_ADD_TYPE, 4)
        startActivityForResult(intent, PARAM_ADD_STUDENT)
    }

    // Dispatches first on the request code that launched the child, then on the child's result
    // code. Combinations that are not listed are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Any RESULT_OK with data refreshes the overview, even when the list is empty or
            // missing. Only a non-empty list switches the students tab to current members and
            // posts BatchUpdateEvent(true) and StudentsAddedEvent on the application bus.
            PARAM_ADD_STUDENT -> {
                if (data != null && resultCode == RESULT_OK) {
                    val addedStudents = data.getParcelableArrayListExtra<Parcelable>(PARAM_ADDED_STUDENTS)
                    if (addedStudents != null && addedStudents.size > 0) {
                        studentsFragment?.setStudentsType(AppConstants.BatchType.CURRENT.value)
                        (applicationContext as ValmeraApplication).cloudMessagingHandlerPrimary.post(BatchUpdateEvent(true))
                        (applicationContext as ValmeraApplication).cloudMessagingHandlerPrimary.post(StudentsAddedEvent())
                    }
                    overviewFragment?.refreshOverview()
                }
            }
            PARAM_ADD_ANNOUNCEMENT -> {
                // Without an announcements tab, nothing is updated. Result 767 replaces the
                // returned notice in the list and 768 removes it; both need a NoticeHistoryItem
                // under param_notice_item.
                if (announcementHistoryFragment == null) return
                when (resultCode) {
                    PARAM_UPDATE_ANNOUNCEMENT -> {
                        val item = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                        val announcementItem = if (item is NoticeHistoryItem) item else null
                        if (announcementItem != null) {
                            announcementHistoryFragment?.updateNotice(announcementItem)
                        }
                    }

                    PARAM_DELETE_ANNOUNCEMENT -> {
                        val item = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                        val announcementItem = if (item is NoticeHistoryItem) item else null
                        if (announcementItem != null) {
                            announcementHistoryFragment?.removeNotice(announcementItem)
                        }
                    }
                }
            }
            // Every settings result except BATCH_CLOSED_CODE first applies the returned co-owner
            // list. After that, 12311 opens the update screen, 12321 sends tracking and opens
            // timings, and 12326 opens batch creation. BATCH_CLOSED_CODE closes this screen as
            // well and passes the same code up.
            PARAM_BATCH_SETTINGS -> {
                when (resultCode) {
                    RESULT_OK -> {
                        coownerSettingsList = data?.getParcelableArrayListExtra(PARAM_COWNER_SETTINGS)
                        applyCoownerSettings()
                    }

                    BATCH_UPDATE_CODE -> {
                        coownerSettingsList = data?.getParcelableArrayListExtra(PARAM_COWNER_SETTINGS)
                        applyCoownerSettings()
                        openUpdateBatch(BATCH_UPDATE_CODE, true)

                    }

                    BATCH_CLOSED_CODE -> finishWithResult()

                    BATCH_DATE_TIME_UPDATE -> {
                        coownerSettingsList = data?.getParcelableArrayListExtra(PARAM_COWNER_SETTINGS)
                        applyCoownerSettings()

                        try {
                            if (batch != null) {
                                val map = HashMap<String, Any>()
                                map["ACTION"] = "Batch settings edit timing icon click"
                                map["batchId"] = batch!!.batchId
                                map["batchCode"] = batch!!.batchCode
                                map["batchName"] = batch!!.name
                                map["batchCategory"] = batch!!.subjects!!
                                map["batchCourse"] = batch!!.courseName
                                AnalyticsManager.track(map, this)
                            }
                        } catch (e: Exception) {
                            CommonUtils.logException(e)
                        }
                        openBatchTimings()
                    }

                    PARAM_BATCH_CREATE -> {
                        coownerSettingsList = data?.getParcelableArrayListExtra(PARAM_COWNER_SETTINGS)
                        applyCoownerSettings()
                        openCreateBatch()
                    }
                }
            }
            // A non-empty returned code starts a fresh BatchDetailsActivity for that code and
            // finishes this one, so all state is rebuilt from a new fetch. A null code counts as
            // empty and is ignored.
            PARAM_UPDATE_BATCH_REQUEST -> {
                if (resultCode == RESULT_OK) {
                    val batchCode = data?.getStringExtra(PARAM_BATCH_CODE)
                    if (!TextUtils.isEmpty(batchCode)) {
                        val batchIntent = Intent(this, BatchDetailsActivity::class.java)
                        batchIntent.putExtra(PARAM_BATCH_CODE, batchCode)
                        startActivity(batchIntent)
                        finish()
                    }
                }
            }
            // BATCH_CODE_RESULT (1001) reopens settings. BATCH_UPDATE_CODE replaces batch with the
            // returned serializable, which becomes null when it is missing or of another type. The
            // new batch is then pushed to the header, overview, students, announcements and tests.
            // Timings open next only when OPEN_TIMING came back true.
            REQ_CHANGE_TIMING -> {
                when (resultCode) {
                    BATCH_CODE_RESULT -> openBatchSettings()

                    BATCH_UPDATE_CODE -> {
                        batch = data?.getSerializableExtra(PARAM_BATCH_DETAILS) as? BatchList
                        updateBatchHeader()
                        overviewFragment?.updateBatch(batch)
                        overviewFragment?.loadOverviewData()
                        val currentBatch = batch
                        if (currentBatch != null) {
                            studentsFragment?.refreshStudents(currentBatch.batchCode, currentBatch.ownerId)
                            announcementHistoryFragment?.refreshList(currentBatch.batchCode, currentBatch.ownerId)
                        }
                        testsFragment?.updateBatch(batch)
                        if (data != null && data.getBooleanExtra(OPEN_TIMING, false)) {
                            openBatchTimings()
                        }
                    }
                }
            }
            // Any result from the timing screen, including a cancel, refreshes the overview.
            REQ_EDIT_TIMING -> {
                overviewFragment?.refreshOverview()
            }
        }
    }

    // Merges the settings result into batchCoownerSettings, then gives every existing tab fragment
    // that same object. Attendance receives it only when it is non-null.
    private fun applyCoownerSettings() {
        if (coownerSettingsList != null) {
            updateCoownerPermissions(coownerSettingsList!!)
        }

        overviewFragment?.setCoownerSettings(batchCoownerSettings)
        studentsFragment?.setCoownerSettings(batchCoownerSettings)
        announcementHistoryFragment?.setCoownerSettings(batchCoownerSettings)
        batchCoownerSettings?.let { attendanceFragment?.setCoownerSettings(it) }
        testsFragment?.setCoownerSettings(batchCoownerSettings)
        resourcesFragment?.setCoownerSettings(batchCoownerSettings)
        studyMaterialFragment?.setCoownerSettings(batchCoownerSettings)
        homeworkFragment?.setCoownerSettings(batchCoownerSettings)
    }

    // Maps the upper-cased page title to an analytics action. Titles outside the list, such as
    // custom server labels, send nothing. Example: a tab titled "Live Classes" becomes "LIVE
    // CLASSES" and sends "Live classes tab click". Exceptions are logged.
    private fun trackTabClick(tabTitle: CharSequence?, batchId: Int, batchCode: String) {
        try {
            var actionStr = ""
            when (tabTitle.toString().toUpperCase()) {
                "OVERVIEW" -> actionStr = "Batch overview Click"
                "ATTENDANCE" -> actionStr = "Attendance tab click"
                "ANNOUNCEMENTS" -> actionStr = "Announcement tab click"
                "STUDENTS" -> actionStr = "Students tab click"
                "ASSIGNMENTS" -> actionStr = "Assignment tab click"
                "TESTS" -> actionStr = "Tests tab click"
                "VIDEOS" -> actionStr = "Videos tab click"
                "LIVE CLASSES" -> actionStr = "Live classes tab click"
                "STUDY MATERIAL" -> actionStr = "Study material tab click"
            }
            if (actionStr != "") {
                val hashMap = HashMap<String, Any>()
                hashMap["ACTION"] = actionStr
                hashMap["batchId"] = batchId
                hashMap["batchCode"] = batchCode
                AnalyticsManager.track(hashMap, this)
            }
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    override fun onFragmentReady() {}

    override fun setAcceptAllVisible(show: Boolean) {
    }

    override fun isJoinTabSelected(): Boolean {
        return isJoinTabOpen
    }

    override fun updateJoinRequestCount(count: Int) {
    }

    // Unregisters both receivers and disposes the bus subscription, so no callback reaches the
    // destroyed activity.
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newHomeworkReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newAnnouncementReceiver)
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun checkPermissions(vararg permissions: String): Array<Permission> {
        return viewModel.getPermissionEnums(*permissions)
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return viewModel.getSavedOrganizationDetails()
    }

    override fun onPremiumChanged(isPremium: Boolean) {
        setPremium(isPremium)
    }


    // Three observers chain the load. Batch success calls onBatchLoaded, which requests the tab
    // order. Tab-order success calls onTabsOrderLoaded, which builds the pager and requests the
    // survey key. Only survey-key success is acted on. For the first two observers, LOADING and
    // ERROR drive the loading indicator and the error display; other states are ignored.
    private fun observeViewModel() {
        viewModel.getBatchDetailLiveData().observe(this) { result ->
            when (result.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(result.error?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    onBatchLoaded(result.data)
                }
                else -> {}
            }
        }

        viewModel.getTabsOrderLiveData().observe(this) { result ->
            when (result.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(result.error?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    result.data?.let { onTabsOrderLoaded(it) }
                }
                else -> {}
            }
        }

        viewModel.getSurveyHashLiveData().observe(this) { result ->
            when (result.status) {
                ResourceStatus.SUCCESS -> result.data?.let { handleNonBlankText(it) }
                else -> {}
            }
        }
    }

    // A null batch stops the chain: no tab order is fetched and no pager is built. Otherwise the
    // premium check runs, and the batch's co-owner settings become the shared settings object
    // before the tabs are requested.
    private fun onBatchLoaded(batch: BatchList?) {
        this.batch = batch
        if (batch != null) {
            isHostActive()
            analyticsMap["batchId"] = batch.batchId
            analyticsMap["batchName"] = batch.name
            analyticsMap["batchCode"] = batch.batchCode
            batchCoownerSettings = batch.batchCoownerSettings
            viewModel.fetchTabsOrder(batchCode)
        }
    }

    // Non-empty tabs are kept and sorted in place by order. The settings are stored before
    // sorting, so if the sort throws (for example on a null order), the exception is printed and
    // setupTabs still runs with the stored list. Empty tabs leave batchTabsOrderSettings
    // unchanged, which is null on the first load, so the fixed layout is used. The survey key is
    // requested for the batch's code, or for an empty code when there is no batch.
    private fun onTabsOrderLoaded(settings: BatchTabsOrderSettings) {
        try {
            if (settings.data.tabs.isNotEmpty()) {
                batchTabsOrderSettings = settings
                settings.data.tabs?.sortWith({ item1, item2 -> compareTabOrder(item1, item2) })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setupTabs()
        viewModel.fetchSurveyHash(if (batch != null) batch!!.batchCode else "")
    }


    // Sorts ascending by order. Orders 3 and 1 give 2, so the first item sorts after the second. A
    // null order throws.
    private fun compareTabOrder(item1: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel,
                                item2: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel): Int {
        return item1.order!! - item2.order!!
    }

    // A survey launches only for non-blank text, on API 21 or later, and only when the view model
    // allows the feature for that text.
    private fun handleNonBlankText(nonBlankText: String) {
        if (nonBlankText.trim().isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (viewModel.isFeatureAllowed(nonBlankText)) {
                launchSurvey(nonBlankText)
            }
        }
    }

    // Each entry's type picks one permission field, and the entry's value is written into it. For
    // example, type "TEST" with value v sets testPermission to v. Entries with a null or unknown
    // type are skipped, and nothing changes while batchCoownerSettings is null.
    private fun updateCoownerPermissions(coownerSettings: ArrayList<BatchCoownerSettingsModel>) {
        for (item in coownerSettings) {
            val type = item.type ?: continue
            val settings = batchCoownerSettings ?: continue

            when (type) {
                "STUDENT" -> settings.studentManagementPermission = item.value
                "VIDEO" -> settings.resourceManagementPermission = item.value
                "ASSIGNMENT" -> settings.homeworkManagementPermission = item.value
                "TEST" -> settings.testPermission = item.value
                "ATTENDANCE" -> settings.attendancePermission = item.value
                "ANNOUNCEMENT" -> settings.announcementPermission = item.value
                "BATCH" -> settings.batchEditPermission = item.value
            }
        }
    }

    // Builds a survey URL from the text and the user details through the SDK call, then runs
    // SurveyStatusTask with that URL and the text.
    private fun launchSurvey(nonBlankText: String) {
        val surveyUrl = com.surveymonkey.surveymonkeyandroidsdk.b.b.i(nonBlankText, buildUserJson())
        SurveyStatusTask(surveyUrl, this, nonBlankText).execute(surveyUrl)
    }

    // Each field is put inside its own try block, so one failure does not drop the others. On
    // Android, put with a null value removes the key, so missing user or organisation data leaves
    // those keys out.
    private fun buildUserJson(): JSONObject {
        val user = try {
            viewModel.getUserBaseModel()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userId", user?.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            jsonObject.put("email", user?.email)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            jsonObject.put("orgCode", viewModel.getSavedOrganizationDetails()?.orgCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            jsonObject.put("orgId", viewModel.getSavedOrganizationDetails()?.orgId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Uses viewModel.isPremium, not this activity's isPremiumChecked, and writes 1 or 0.
            jsonObject.put("isTutorPremium", if (viewModel.isPremium()) 1 else 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Type 1 maps to STUDENT and 2 to PARENT. Anything else, including a missing user,
            // maps to TUTOR.
            val userType = when (user?.type) {
                1 -> "STUDENT"
                2 -> "PARENT"
                else -> "TUTOR"
            }
            jsonObject.put("userType", userType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Drops the first three characters, so a 13-character value keeps its last 10. A value
            // shorter than three characters throws; the exception is caught and phoneNo is left
            // out.
            val mobile = if (user != null && user.mobile != null) {
                user.mobile!!.substring(3)
            } else {
                null
            }
            jsonObject.put("phoneNo", mobile)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return jsonObject
    }
}
