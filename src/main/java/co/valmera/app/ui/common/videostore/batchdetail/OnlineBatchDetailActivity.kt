/*
 * Shows one online course as a swipeable set of tabs and hosts the course-management, sharing,
 * state-selection and purchase flows around it. onCreate takes the course id from a deep link or
 * from extras and hands it to the presenter. The tabs are built only when showBatchTabOrder or
 * showBatchTab arrives, because both call setupViews. onMetaDataLoaded stores the metadata and
 * overview model that the options sheet, share sheets, state picker and analytics all read. A
 * purchase runs from createCart through onOrderPlaced and proceedToPayment to a payment screen,
 * and the coupon, order and redemption fields are carried along that path and cleared once the
 * payment result returns.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.analytics.tracker.AnalyticsHelper
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.Links
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.MetaData
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.SocialLinks
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.live.LiveFragment
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment
import co.valmera.app.ui.common.videostore.batchdetail.overview.OverviewFragmentNew
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.StatePickerAdapter
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.share.ShareCourseAdapter
import co.valmera.app.ui.common.videostore.batchdetail.updates.UpdatesFragment
import co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils2
import co.valmera.app.utils.ShareUtils
import co.valmera.app.utils.StringUtils
import co.valmera.app.utils.events.CourseDeletedEvent
import co.valmera.edut.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_online_batch_detail.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements several fragment listener interfaces, so child tabs and adapters call back into this
 * activity for navigation, sharing, payment and analytics instead of doing that work themselves.
 */
class OnlineBatchDetailActivity : BaseActivity(), ContentFragment.ContentFragmentListener,
    UpdatesFragment.UpdatesFragmentListener,
    BatchDetailView2, ShareCourseAdapter.ShareCourseAdapterListener,
    OverviewFragmentNew.OverviewFragmentListener,
    AnnouncementHistoryFragment.AnnouncementHistoryListener, HomeworkFragment.HomeworkListener,
    StudentsFragment.StudentsFragmentListener {

    /**
     * Created in setupViewPager; every add*Tab method returns early while it is still null.
     */
    private var tabsAdapter: TabPagerAdapter? = null
    /**
     * Stored only when the received settings hold at least one tab, already sorted by order; when
     * it stays null, setupViewPager falls back to the content, announcements and students tabs.
     */
    private var batchTabsSettings: BatchTabsOrderSettings? = null
    /**
     * Rebuilt by setupOptionsSheet on each onMetaDataLoaded and shown from the iv_info button.
     */
    private var optionsSheet: BottomSheetDialog? = null
    /**
     * Set through setCouponDetails and sent to createCart and the payment screens; reset to null
     * after a PAYMENT_REQ result.
     */
    private var couponCode: String? = null
    /**
     * Set by onOrderPlaced just before proceedToPayment reads it; reset to null after a
     * PAYMENT_REQ result.
     */
    private var orderId: String? = null
    /**
     * Supplies the permission flags, the terms URL and the single payment link read by the options
     * sheet and iv_info; null until onMetaDataLoaded.
     */
    private var metaData: MetaData? = null
    /**
     * Starts at -1 and is replaced by showOpenModal; onMetaDataLoaded opens the share sheet when
     * ViewUtils.isFlagSet accepts this value.
     */
    private var moreOptionFlag: Int? = -1
    /**
     * Set through setRedemptionId, forwarded with the cart and payment extras, and cleared after a
     * PAYMENT_REQ result.
     */
    private var redemptionId: String? = null
    private var shareSheet: BottomSheetDialog? = null
    /**
     * Each tab fragment reference is either reused from the fragment manager or newly created when
     * its tab is added, so these stay null for tabs the settings leave out.
     */
    private var overviewFragment: OverviewFragmentNew? = null
    private var contentFragment: ContentFragment? = null
    private var announcementFragment: AnnouncementHistoryFragment? = null
    private var studentsFragment: BatchStudentFragment? = null
    private var updatesFragment: UpdatesFragment? = null
    private var liveFragment: LiveFragment? = null
    /**
     * True only while the selected page is a HomeworkFragment; updated in onPageSelected and
     * reported by isAnnouncementsEnabled.
     */
    private var announcementsEnabled = false
    private var shareCourseAdapter: ShareCourseAdapter? = null
    /**
     * Read from PARAM_COURSE_PURCHASED; when true, setupViews opens the payment success sheet.
     */
    private var coursePurchased = false
    /**
     * Read from PARAM_SHOW_SHARE; lets onMetaDataLoaded open the social share sheet without a
     * moreOptionFlag.
     */
    private var showShareOnLoad = false
    /**
     * Null until setAmount runs; getAmount turns null into 0 while getAmountObject passes it
     * through.
     */
    private var courseAmount: Long? = null
    /**
     * Chooses the recommendation path in proceedToPayment; set through setRecommendFlag and reset
     * to false after a PAYMENT_REQ result.
     */
    private var recommendFlag = false
    /**
     * Numeric coupon state set by setCouponDetails and sent with the cart, recommendation and
     * payment extras; reset to 0 after a PAYMENT_REQ result.
     */
    private var couponApplied = 0
    /**
     * Built by showStatePicker without being shown; showStatePickerSheet shows it later.
     */
    private var statePickerSheet: BottomSheetDialog? = null
    private var courseName: String? = null
    /**
     * Once trackEvent is called with couponApplied true this stays true for the activity's life,
     * so later events report a coupon.
     */
    private var couponUsed = false
    private var overviewModel: OverViewModel? = null
    /**
     * Passed as-is to ContentFragment.newInstance together with the course id.
     */
    private var folderId = -1
    /**
     * Stays -1 until onCreate reads it from the deep link path or from PARAM_COURSE_ID.
     */
    private var courseId = -1
    /**
     * Starts as a blank States; replaced when the user taps a state in the picker, and its name
     * and key go to the cart, the payment extras and purchaseCourse.
     */
    private var selectedState: States = States()
    /**
     * Follows the set-as-default checkbox in the state picker and is sent to purchaseCourse.
     */
    private var isDefaultState = false

    /**
     * lateinit and filled by injectDependencies, so no presenter call may happen before that runs
     * at the top of onCreate.
     */
    @Inject
    lateinit var presenter: BatchDetailPresenter<BatchDetailView2>

    /**
     * Request codes and intent extra keys shared with the screens this activity starts and with
     * the callers that start it.
     */
    companion object {

        // Its RESULT_OK result triggers presenter.purchaseCourse in onActivityResult.
        const val PAYMENT_REQ = 6009
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        // Used by both content screens; RESULT_OK counts as a completed purchase, any other result
        // refreshes the content tab.
        const val CONTENT_REQ = 6008
        const val PARAM_SHOW_SHARE = "PARAM_COURSE_SHOW_SHARE"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        // Its RESULT_OK result relaunches the screen through restartAfterEdit.
        const val EDIT_COURSE_REQUEST_CODE = 1875
        const val PARAM_COURSE_PURCHASED = "PARAM_COURSE_PURCHASED"
        // Local broadcast action that contentRefreshReceiver listens for.
        const val SHARE_FILTER = "INTENT_FILTER_REFRESH_CONTENT"
        // Names the tab to open first; a deep link may also supply it from its fourth path
        // segment.
        const val PARAM_TAB = "PARAM_TAB"
        // Key under which every analytics map in this class stores its action label.
        const val ACTION = "ACTION"
    }

    // Reloads the content tab when content is refreshed
    private val contentRefreshReceiver = object : BroadcastReceiver() {
        // String?.equals returns false for a null receiver, so a null intent or null action is
        // ignored and does not throw.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(SHARE_FILTER)) {
                contentFragment?.loadData()
            }
        }
    }

    /**
     * Registered here and unregistered in onStop, so content refreshes are applied only while the
     * screen is visible.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(contentRefreshReceiver, IntentFilter(SHARE_FILTER))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contentRefreshReceiver)
    }

    /**
     * Resolves courseId before calling the presenter; the deep link and extras branches each
     * finish the activity on bad input.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        injectDependencies()

        // A VIEW intent is a deep link; the course id comes from its URI path instead of from
        // extras.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // A user who is neither student nor tutor is sent to LoginLandingActivity and this
                // screen finishes.
                if (!presenter.isStudent() && !presenter.isTutor()) {
                    startActivity(Intent(this, LoginLandingActivity::class.java))
                    finish()
                } else {
                    // Segment 2 is parsed as the course id, and an optional segment 3 is copied
                    // into PARAM_TAB so setupViewPager opens that tab. For example, segments [x,
                    // y, 42, student] give courseId 42 and the tab label student.
                    val path = intent.data!!.pathSegments
                    courseId = path[2].toInt()
                    if (path.size > 3) {
                        intent.putExtra(PARAM_TAB, path[3])
                    }
                }
            } catch (e: Exception) {
                // Covers a null URI, too few segments, or a non-numeric id: the error is logged, a
                // toast is shown and the activity closes.
                ErrorLogger.logException(e)
                showToast("Error loading!!")
                finish()
                return
            }
        } else if (!intent.hasExtra(PARAM_COURSE_ID)) {
            showToast("Error loading, please try again!!")
            finish()
        } else {
            // Extras path; a missing PARAM_COURSE_NAME leaves courseName null, and setupToolbar
            // then shows an empty title.
            courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
            courseName = intent.getStringExtra(PARAM_COURSE_NAME)
            coursePurchased = intent.getBooleanExtra(PARAM_COURSE_PURCHASED, false)
            showShareOnLoad = intent.getBooleanExtra(PARAM_SHOW_SHARE, false)
            if (presenter.isTutor()) {
                AppConstants.logTutorEvent(this, "Course click tutor")
            } else {
                AppConstants.logStudentEvent(this, "Course click student")
            }
        }
        // Hands the resolved course id to the presenter twice, once as text and once as an int.
        presenter.openUrl(this, courseId.toString())
        presenter.enableCoupon(courseId)

        // Registered once per creation and unregistered only in onDestroy, so new announcements
        // reach the announcements tab even while the screen is stopped.
        LocalBroadcastManager.getInstance(this@OnlineBatchDetailActivity)
            .registerReceiver(announcementReceiver, IntentFilter("announcement_broadcast_event"))
    }

    /**
     * Must run before anything reads presenter, because the field is lateinit until inject fills
     * it.
     */
    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Falls back to an empty title for a null or empty courseName; setCourseName can replace the
     * title later.
     */
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (!TextUtils.isEmpty(courseName)) {
            supportActionBar?.title = courseName
        } else {
            supportActionBar?.title = ""
        }
    }

    /**
     * Runs only from showBatchTabOrder and showBatchTab, so the tabs and the success sheet wait
     * for the tab settings callback.
     */
    private fun setupViews() {
        setupToolbar()
        setupViewPager()
        if (coursePurchased) showPaymentSuccessSheet(courseName)

    }

    /**
     * Builds the course-management bottom sheet. Fixed labels and icons are set now, but
     * visibilities, the publish and feature labels and most click handlers are bound in the
     * OnShowListener, so they reflect whatever metaData holds each time the sheet opens.
     */
    private fun setupOptionsSheet() {
        optionsSheet = BottomSheetDialog(this)
        val bottomSheetView = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)

        val editSheetOption1 = bottomSheetView.findViewById<TextView>(R.id.tv_option_1)
        val editSheetOption2 = bottomSheetView.findViewById<TextView>(R.id.tv_option_2)
        val editSheetOption3 = bottomSheetView.findViewById<TextView>(R.id.tv_option_3)
        val editSheetOption4 = bottomSheetView.findViewById<TextView>(R.id.tv_option_4)
        val editSheetOption5 = bottomSheetView.findViewById<TextView>(R.id.tv_option_5)
        val editSheetOption6 = bottomSheetView.findViewById<TextView>(R.id.tv_option_6)
        // Option 7 shares the single payment link.
        val editSheetOption7 = bottomSheetView.findViewById<TextView>(R.id.tv_option_7) //single pay link
        val editSheetCancel = bottomSheetView.findViewById<TextView>(R.id.tv_cancel)

        editSheetOption1.text = getText(R.string.label_course_edit)
        editSheetOption1.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_edit_course,
            0,
            0,
            0
        )

        // Records the action with the course id and name before opening the edit screen.
        editSheetOption1.setOnClickListener {
            val eventMap = HashMap<String, Any>()
            eventMap[ACTION] = "Edit course details click"
            eventMap["courseId"] = courseId
            eventMap["courseName"] = courseName.toString()
            AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)
            optionsSheet?.dismiss()
            openEditCourse()
        }

        // This option is wired only when the course creator's sharedPermissions list exists. The
        // permissions screen opens only for a non-empty list, and its result comes back under
        // request code 12323.
        overviewModel?.overViewCourseModel?.createdBy?.sharedPermissions?.let { permissionList ->
            editSheetOption2.text = getText(R.string.label_course_edit_perm)
            editSheetOption2.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_edit_permission,
                0,
                0,
                0
            )
            editSheetOption2.setOnClickListener {
                optionsSheet?.dismiss()
                if (permissionList.isNotEmpty()) {
                    val name = overviewModel?.overViewCourseModel?.details?.name
                    startActivityForResult(
                        CourseResellPermissionsActivity.createIntent(
                            this,
                            courseId,
                            name.orEmpty(),
                            "",
                            permissionList,
                            1
                        ), 12323
                    )
                }
            }
        }

        // Placeholder label; the OnShowListener replaces it according to the published state.
        editSheetOption3.text = getText(R.string.label_course_publish)
        editSheetOption3.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_unpublish_course,
            0,
            0,
            0
        )

        editSheetOption4.text = getText(R.string.label_course_remove)
        editSheetOption4.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_chat_delete_new2,
            0,
            0,
            0
        )

        editSheetOption6.text = getText(R.string.label_course_tnc)
        editSheetOption6.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_info_secondary_new,
            0,
            0,
            0
        )
        // Opens the terms page only when metaData holds a non-empty tncUrl.
        editSheetOption6.setOnClickListener {
            optionsSheet?.dismiss()
            if (StringUtils.isTextNotEmpty(metaData?.tncUrl)) {
                startActivity(CommonWebViewActivity.createIntent(this, metaData?.tncUrl))
            }
        }

        editSheetOption5.text = getText(R.string.label_course_mark_featured)
        editSheetOption5.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_unfeatured_course,
            0,
            0,
            0
        )
        // Temporary handler; the OnShowListener replaces it with the feature toggle.
        editSheetOption5.setOnClickListener {
            optionsSheet?.dismiss()
        }

        editSheetOption7.text = editSheetOption7.context.getString(R.string.share_single_payment_link)
        editSheetOption7.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_share_new_gray,
            0,
            0,
            0
        )

        editSheetCancel.setOnClickListener { optionsSheet?.dismiss() }

        // Every option's visibility comes from a metaData flag that must equal exactly 1; when
        // metaData is still null, the views keep their inflated visibility and their placeholder
        // handlers.
        optionsSheet?.setOnShowListener {
            metaData?.let { metaData ->
                editSheetOption3.visibility =
                    if (metaData.canPublishCourse == 1) {
                        View.VISIBLE
                    } else View.GONE

                editSheetOption1.visibility =
                    if (metaData.canEditCourse == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                editSheetOption4.visibility =
                    if (metaData.canDeleteCourse == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                editSheetOption5.visibility =
                    if (metaData.canMarkAsFeatured == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                editSheetOption2.visibility =
                    if (metaData.canEditPermissions == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                // The payment-link and terms options depend on non-empty strings rather than on
                // numeric flags.
                editSheetOption7.visibility =
                    if (!TextUtils.isEmpty(metaData.singlePaymentLink)) View.VISIBLE else View.GONE

                editSheetOption6.visibility =
                    if (!TextUtils.isEmpty(metaData.tncUrl)) View.VISIBLE else View.GONE

                // isPublished() equal to 1 turns this option into unpublish; any other value
                // offers publish.
                if (metaData.isPublished() == 1) {
                    editSheetOption3.text = getText(R.string.label_course_unpublish).toString()
                    editSheetOption3.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_unpublish_course,
                        0,
                        0,
                        0
                    )
                } else {
                    editSheetOption3.text = getText(R.string.label_course_publish).toString()
                    editSheetOption3.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_publish_course,
                        0,
                        0,
                        0
                    )
                }

                // Both branches confirm through ConfirmDialog2 and then call updatePublishStatus
                // with the opposite state: 0 to unpublish, 1 to publish.
                editSheetOption3.setOnClickListener {
                    optionsSheet?.dismiss()
                    if (metaData.isPublished() == 1) {
                        //UNPUBLISH COURSE
                        val eventMap = HashMap<String, Any>()
                        eventMap[ACTION] = "Unpublish course"
                        eventMap["courseId"] = courseId
                        eventMap["courseName"] = courseName.toString()
                        AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)
                        ConfirmDialog2(
                            this@OnlineBatchDetailActivity,
                            2,
                            R.drawable.ic_unpublish_dialog,
                            "Unpublish Confirmation",
                            "You are about to unpublish “${overviewModel?.overViewCourseModel?.details?.name}”. This course will remain hidden unless you re-publish it. Are you sure you want to proceed ?",
                            "UNPUBLISH",
                            object : ConfirmDialog2.ConfirmDialogListener {
                                override fun onPositiveClick(type: Int) {
                                    presenter.updatePublishStatus(courseId, 0)
                                }

                                override fun onNegativeClick(type: Int) {}
                            }).show()
                    } else {
                        //PUBLISH COURSE
                        val eventMap = HashMap<String, Any>()
                        eventMap[ACTION] = "Publish course"
                        eventMap["courseId"] = courseId
                        eventMap["courseName"] = courseName.toString()
                        AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)
                        ConfirmDialog2(
                            this@OnlineBatchDetailActivity,
                            2,
                            R.drawable.ic_publish_dialog,
                            "Publish Confirmation",
                            "You are about to publish “${overviewModel?.overViewCourseModel?.details?.name}”. Are you sure you want to proceed?",
                            "PUBLISH",
                            object : ConfirmDialog2.ConfirmDialogListener {
                                override fun onPositiveClick(type: Int) {
                                    presenter.updatePublishStatus(courseId, 1)
                                }

                                override fun onNegativeClick(type: Int) {}
                            }).show()
                    }
                }

                // isFeatured() equal to 1 offers unmark; any other value offers mark.
                if (metaData.isFeatured() == 1) {
                    editSheetOption5.text = getText(R.string.label_course_unmark_featured).toString()
                    editSheetOption5.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_unfeatured_course,
                        0,
                        0,
                        0
                    )
                } else {
                    editSheetOption5.text = getText(R.string.label_course_mark_featured).toString()
                    editSheetOption5.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_featured_course,
                        0,
                        0,
                        0
                    )
                }

                // The analytics label is chosen by comparing the current option text with the
                // unmark string. The presenter receives 1 - isFeatured(): a featured course (1)
                // sends 0 and an unfeatured one (0) sends 1.
                editSheetOption5.setOnClickListener {
                    val eventMap = HashMap<String, Any>()
                    if (editSheetOption5.text == getText(R.string.label_course_unmark_featured).toString()) {
                        //UNFEATURE COURSE
                        eventMap[ACTION] = "Unmark as featured"
                        eventMap["courseId"] = courseId
                        eventMap["courseName"] = courseName.toString()
                        AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)
                    } else {
                        //FEATURE COURSE
                        eventMap[ACTION] = "Mark as featured"
                        eventMap["courseId"] = courseId
                        eventMap["courseName"] = courseName.toString()
                        AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)
                    }
                    optionsSheet?.dismiss()
                    presenter.showRedeemState(
                        courseId,
                        1 - metaData.isFeatured()
                    )
                }

                // Removal needs confirmation; a positive click calls presenter.disableCoupon with
                // the course id.
                editSheetOption4.setOnClickListener {
                    val eventMap = HashMap<String, Any>()
                    eventMap[ACTION] = "Remove course"
                    eventMap["courseId"] = courseId
                    eventMap["courseName"] = courseName.toString()
                    AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)

                    optionsSheet?.dismiss()
                    ConfirmDialog2(
                        this@OnlineBatchDetailActivity,
                        2,
                        R.drawable.ic_delete_dialog,
                        "Remove Confirmation",
                        "You are about to remove “${overviewModel?.overViewCourseModel?.details?.name}”. All the data will be deleted forever. Are you sure you want to proceed ?",
                        "REMOVE",
                        object : ConfirmDialog2.ConfirmDialogListener {
                            override fun onPositiveClick(type: Int) {
                                presenter.disableCoupon(courseId)
                            }

                            override fun onNegativeClick(type: Int) {}
                        }
                    ).show()
                }

                editSheetOption7.text = editSheetOption7.context.getString(R.string.share_single_payment_link)
                // Returns without sharing when singlePaymentLink is null. Otherwise it opens the
                // social share sheet when the course's share-objects flag is set, or falls back to
                // ShareUtils.shareOnWhatsApp with the link.
                editSheetOption7.setOnClickListener {
                    val eventMap = HashMap<String, Any>()
                    eventMap[ACTION] = "Single payment share click"
                    eventMap["courseId"] = courseId
                    eventMap["courseName"] = courseName.toString()
                    AnalyticsHelper2.trackEvents(this, eventMap)

                    val link = metaData.singlePaymentLink ?: return@setOnClickListener
                    if (ViewUtils.isFlagSet(overviewModel?.overViewCourseModel?.metadata?.getToShowShareObjects())) {
                        overviewModel?.overViewCourseModel?.socialLinks?.let {
                            showShareSheet(it)
                        }
                    } else {
                        ShareUtils.getInstance().shareOnWhatsApp(this@OnlineBatchDetailActivity, link, null)
                    }
                }
            }
        }
        optionsSheet?.setContentView(bottomSheetView)
    }

    /**
     * The overview tab is always position 0. Each tab first looks for an existing fragment at its
     * position through TabPagerAdapter.findFragment and creates one only if none exists, so
     * fragments the system restores are reused instead of duplicated.
     */
    private fun setupViewPager() {
        tabsAdapter = TabPagerAdapter(supportFragmentManager)

        overviewFragment = TabPagerAdapter.findFragment(
            supportFragmentManager,
            view_pager.id,
            tabsAdapter!!.count
        ) as OverviewFragmentNew?
        if (overviewFragment == null) {
            overviewFragment = OverviewFragmentNew.newInstance(courseId, coursePurchased)
        }
        tabsAdapter?.addFragment(
            overviewFragment,
            this@OnlineBatchDetailActivity.getString(R.string.view_pager_batch_details_overview)
        )


        // The settings tabs are already sorted by order. A tab whose isActive() is exactly 0 is
        // skipped, while a null isActive() keeps the tab, and unknown tab types add nothing. With
        // no settings or an empty list, the default is content, announcements and students.
        if (batchTabsSettings != null) {
            if (batchTabsSettings!!.data.tabs.size > 0) {
                for (model in batchTabsSettings!!.data.tabs) {
                    if (model.isActive() != null && model.isActive() == 0) {
                        continue
                    }

                    if (model.tabType == AppConstants.BatchTabType.CONTENT.value) {
                        addContentTab()
                    } else if (model.tabType == AppConstants.BatchTabType.ANNOUNCEMENTS.value) {
                        addAnnouncementsTab()
                    } else if (model.tabType == AppConstants.BatchTabType.STUDENTS.value) {
                        addStudentsTab()
                    } else if (model.tabType == AppConstants.BatchTabType.UPDATES.value) {
                        addUpdatesTab()
                    } else if (model.tabType == AppConstants.BatchTabType.LIVE.value) {
                        addLiveTab()
                    }
                }
            } else {
                addContentTab()
                addAnnouncementsTab()
                addStudentsTab()
            }
        } else {
            addContentTab()
            addAnnouncementsTab()
            addStudentsTab()
        }

        // Setting the limit to the tab count keeps every tab's fragment alive while the user
        // swipes.
        view_pager.adapter = tabsAdapter
        view_pager.offscreenPageLimit = tabsAdapter!!.count

        tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Loads a tab's data lazily the first time it is selected. It also notifies
            // ContentFragment of selection and recomputes announcementsEnabled. Analytics failures
            // are swallowed so they cannot block tab switching.
            override fun onPageSelected(position: Int) {
                try {
                    if (presenter.isStudent()) {
                        trackEvent("viewed_course_content", false)
                    }
                } catch (e: Exception) {
                }
                val baseFragment = tabsAdapter!!.getItem(position) as BaseFragment
                if (!baseFragment.isDataLoaded()) {
                    baseFragment.loadData()
                }

                if (baseFragment is ContentFragment) {
                    (baseFragment as ContentFragment).onTabSelected()
                }
                announcementsEnabled = (baseFragment as? HomeworkFragment) != null

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Singular labels are mapped to plural and then upper-cased with Locale.ROOT before the
        // lookup. For example, student becomes students and then STUDENTS. A null adapter gives
        // index 0, and -1 (not found) leaves the pager where it is.
        if (!TextUtils.isEmpty(intent.getStringExtra(PARAM_TAB))) {
            var tabLabel: String? = intent.getStringExtra(PARAM_TAB)
            tabLabel = when (tabLabel) {
                "update" -> "updates"
                "student" -> "students"
                "announcement" -> "announcements"
                else -> tabLabel
            }
            val index = tabsAdapter?.getTabPosition(tabLabel!!.toUpperCase(Locale.ROOT)) ?: 0
            if (index != -1) {
                view_pager.currentItem = index
            }
        }

        // Read before onMetaDataLoaded has run, so this normally hides the button;
        // onMetaDataLoaded sets the visibility again once metadata arrives.
        if (metaData != null && metaData!!.isMoreOptionEnabled() == 1) {
            iv_info.visibility = View.VISIBLE
        } else {
            iv_info.visibility = View.GONE
        }

        // Uses the social share sheet when the share-objects flag is set, and otherwise the
        // simpler share-course sheet.
        iv_share.setOnClickListener {
            val eventMap = HashMap<String, Any>()
            eventMap[ACTION] = "Share button click"
            eventMap["courseId"] = courseId
            eventMap["courseName"] = courseName.toString()
            AnalyticsHelper2.trackEvents(this, eventMap)
            if (ViewUtils.isFlagSet(overviewModel?.overViewCourseModel?.metadata?.getToShowShareObjects())) {
                overviewModel?.overViewCourseModel?.socialLinks?.let { showShareSheet(it) }
            } else {
                showShareCourseSheet()
            }
        }

        // Re-checks the flag on click because iv_info may have been made visible before metaData
        // changed.
        iv_info.setOnClickListener {
            if (metaData != null && metaData!!.isMoreOptionEnabled() == 1) {
                optionsSheet?.show()
            }
        }
    }

    /**
     * Every add*Tab method follows the same pattern. adapter.count is read before addFragment, so
     * the lookup index equals the position the new tab will take.
     */
    private fun addContentTab() {
        val adapter: TabPagerAdapter = tabsAdapter ?: return
        contentFragment = TabPagerAdapter.findFragment(
            supportFragmentManager,
            view_pager.id,
            adapter.count
        ) as ContentFragment?

        if (contentFragment == null) {
            contentFragment = ContentFragment.newInstance(
                this.folderId,
                this.courseId
            )
        }
        adapter.addFragment(
            contentFragment,
            getString(R.string.view_pager_batch_details_content)
        )
    }

    private fun addAnnouncementsTab() {
        val adapter: TabPagerAdapter = tabsAdapter ?: return
        announcementFragment = TabPagerAdapter.findFragment(
            supportFragmentManager,
            view_pager.id,
            adapter.count
        ) as AnnouncementHistoryFragment?

        if (announcementFragment == null) {
            announcementFragment = AnnouncementHistoryFragment.newInstance(true, courseId)
        }

        adapter.addFragment(
            announcementFragment,
            getString(R.string.view_pager_batch_details_announcements)
        )
    }

    private fun addStudentsTab() {
        val adapter: TabPagerAdapter = tabsAdapter ?: return
        studentsFragment = TabPagerAdapter.findFragment(
            supportFragmentManager,
            view_pager.id,
            adapter.count
        ) as BatchStudentFragment?

        if (studentsFragment == null) {
            studentsFragment = BatchStudentFragment.newInstance(true, courseId, null)
        }

        adapter.addFragment(
            studentsFragment,
            getString(R.string.view_pager_batch_details_students)
        )
    }

    private fun addUpdatesTab() {
        val adapter: TabPagerAdapter = tabsAdapter ?: return
        updatesFragment = TabPagerAdapter.findFragment(
            supportFragmentManager,
            view_pager.id,
            adapter.count
        ) as UpdatesFragment?

        if (updatesFragment == null) {
            updatesFragment = UpdatesFragment.newInstance(courseId, courseName.orEmpty())
        }

        adapter.addFragment(
            updatesFragment,
            getString(R.string.view_pager_batch_details_updates)
        )
    }

    private fun addLiveTab() {
        val adapter: TabPagerAdapter = tabsAdapter ?: return
        liveFragment = TabPagerAdapter.findFragment(
            supportFragmentManager,
            view_pager.id,
            adapter.count
        ) as LiveFragment?

        if (liveFragment == null) {
            liveFragment = LiveFragment.newInstance(courseId, AppConstants.EntityType.COURSE.value)
        }

        adapter.addFragment(
            liveFragment,
            getString(R.string.view_pager_batch_details_live)
        )
    }

    /**
     * Dispatches results by request code; each code matches one startActivityForResult call in
     * this class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 765 comes from openAnnouncementPreview; result 768 passes the returned notice to
        // updateNotice, and 767 passes it to addNotice.
        if (requestCode == 765) {
            when (resultCode) {
                768 -> {
                    val item = data!!.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementFragment?.updateNotice(item)
                }
                767 -> {
                    val item = data!!.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                    announcementFragment?.addNotice(item)
                }
            }
        } else if (requestCode == 12323) {
            // 12323 comes from the permissions option; the presenter is called only for RESULT_OK
            // with a non-empty returned list.
            if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableArrayListExtra<ResellPermissionModel>(
                    "PARAM_PERMISSIONS_LIST"
                )?.isNotEmpty() == true
            ) {
                presenter.showResellPermissions(
                    courseId,
                    data.getParcelableArrayListExtra<ResellPermissionModel>(
                        "PARAM_PERMISSIONS_LIST"
                    )!!
                )
            }
        } else if (requestCode == 69) {
            // 69 comes from the settings menu item; result 70 marks this screen OK, opens the
            // login landing screen and finishes.
            if (resultCode == 70) {
                setResult(Activity.RESULT_OK)
                startActivity(LoginLandingActivity.getLoginIntent(this))
                finish()
            }
        } else if (requestCode == CONTENT_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                onPurchaseComplete()
            } else {
                contentFragment?.refresh()
            }
        } else if (requestCode == EDIT_COURSE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) restartAfterEdit()
        } else if (requestCode == PAYMENT_REQ && resultCode == Activity.RESULT_OK) {
            // Missing ids default to empty strings and a missing amount to 0. The state and coupon
            // fields are passed before the reset below, and that order matters because the reset
            // would otherwise send null and 0 values.
            presenter.purchaseCourse(
                data?.getStringExtra("PARAM_ID") ?: "",
                data?.getStringExtra("PARAM_RAZORPAY_ID") ?: "",
                data?.getLongExtra(PARAM_AMOUNT, 0L) ?: 0L,
                isDefaultState,
                selectedState.name,
                selectedState.key,
                couponApplied,
                redemptionId,
                couponCode
            )
            // Clears the per-purchase fields so a later purchase does not reuse this order,
            // coupon, redemption or recommendation.
            orderId = null
            couponApplied = 0
            redemptionId = null
            couponCode = null
            recommendFlag = false
        } else if (requestCode == 3842
            && resultCode == Activity.RESULT_OK
        ) {
            // 3842 comes from the recommendation screen in proceedToPayment, and its RESULT_OK is
            // treated as a finished purchase.
            onPurchaseComplete()
        }
    }

    /**
     * Forwards the parcelable under param_new_announcement to the announcements tab; a missing
     * extra forwards null.
     */
    private val announcementReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val newAnnouncement: NoticeHistoryItem? = intent.getParcelableExtra("param_new_announcement")
            announcementFragment?.onNewAnnouncement(newAnnouncement)
        }
    }

    /**
     * Returns at once for null links. A new sheet is built on each call, and its icons wrap into
     * evenly spaced flexbox rows. The adapter reports taps through onShareLinkSelected, and the
     * copy button copies copyUrl and shows a toast.
     */
    private fun showShareSheet(socialLinks: SocialLinks?) {
        if (socialLinks == null) return
        shareSheet = BottomSheetDialog(this)
        val dialogView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_share_course_new, null)
        val tvCopyLink = dialogView.findViewById<TextView>(R.id.tv_copy_link)
        val tvShareUrlText = dialogView.findViewById<TextView>(R.id.tv_share_url_text)
        val ivCloseShareNew = dialogView.findViewById<ImageView>(R.id.iv_close_share)
        tvShareUrlText.text = socialLinks.copyUrl
        tvCopyLink.setOnClickListener {
            ErrorLogger.copyToClipboard(
                this,
                socialLinks.copyUrl
            )
            showToast(
                getString(R.string.copied_to_clipboard)
            )
        }
        val rvShareOptions = dialogView.findViewById<RecyclerView>(R.id.rv_share_icons)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_AROUND)
        flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START)
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW)
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP)
        rvShareOptions.layoutManager = flexboxLayoutManager
        shareCourseAdapter = ShareCourseAdapter(this)
        rvShareOptions.adapter = shareCourseAdapter
        if (socialLinks.links != null) shareCourseAdapter!!.updateLinks(socialLinks.links!!)
        ivCloseShareNew.setOnClickListener { shareSheet?.dismiss() }
        shareSheet?.setContentView(dialogView)
        shareSheet?.show()
    }

    /**
     * Start just closes the sheet, while check later also finishes the activity. The share button
     * follows the same flag check as iv_share.
     */
    private fun showPaymentSuccessSheet(courseName: String?) {
        val dialog = BottomSheetDialog(this@OnlineBatchDetailActivity)
        val dialogView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)
        val tvCourseName = dialogView.findViewById<TextView>(R.id.tv_course_name)
        val btnStartCourse = dialogView.findViewById<Button>(R.id.btn_sheet_course)
        val tvCheckLater = dialogView.findViewById<TextView>(R.id.tv_check_later)
        val btnShareCoupon = dialogView.findViewById<LinearLayout>(R.id.sharecoupon_button)
        tvCourseName.text = courseName
        btnShareCoupon.setOnClickListener {
            if (ViewUtils.isFlagSet(overviewModel?.overViewCourseModel?.metadata?.getToShowShareObjects())) {
                overviewModel?.overViewCourseModel?.socialLinks?.let { showShareSheet(it) }
            } else {
                overviewFragment?.shareCourse(courseName)
            }
        }
        btnStartCourse.setOnClickListener { dialog.dismiss() }
        tvCheckLater.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * Fallback share sheet used when the share-objects flag is off. Both actions delegate to
     * overviewFragment, and the OnShowListener forces the sheet fully expanded.
     */
    private fun showShareCourseSheet() {
        val dialog = BottomSheetDialog(this)

        val dialogView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_share_course, null)
        val tvCourseName = dialogView.findViewById<TextView>(R.id.tv_course_name)
        val ivCourseImage = dialogView.findViewById<ImageView>(R.id.ic_course_image)
        val tvShareOnWhatsapp = dialogView.findViewById<TextView>(R.id.tv_share_whatsapp)
        val tvCopyLink = dialogView.findViewById<TextView>(R.id.tv_copy_link)
        val llShareWhatsapp = dialogView.findViewById<LinearLayout>(R.id.ll_share_whatsapp)
        val llCopyLink = dialogView.findViewById<LinearLayout>(R.id.ll_copy_link)
        tvShareOnWhatsapp.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_whatsapp_outline,
            0,
            0,
            0
        )
        tvCopyLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_copy_link, 0, 0, 0)
        tvCourseName.text = overviewModel?.overViewCourseModel?.details?.name
        ImageUtils2.loadImage(
            ivCourseImage,
            overviewModel?.overViewCourseModel?.details?.thumbnail,
            R.drawable.course_placeholder
        )
        llShareWhatsapp.setOnClickListener {
            if (overviewFragment != null) {
                val courseName = overviewModel?.overViewCourseModel?.details?.name
                overviewFragment?.shareCourse(courseName)
            }
            dialog.dismiss()
        }
        llCopyLink.setOnClickListener {
            val eventMap = HashMap<String, Any>()
            eventMap[ACTION] = "Share button copy link click"
            eventMap["courseId"] = courseId
            eventMap["courseName"] = courseName.toString()
            AnalyticsHelper2.trackEvents(this@OnlineBatchDetailActivity, eventMap)
            overviewFragment?.copyCourseLink()
            dialog.dismiss()
        }
        dialog.setContentView(dialogView)
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = if (bottomSheet == null) null else BottomSheetBehavior.from(bottomSheet)
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        dialog.show()
    }

    /**
     * Builds the picker but does not show it; showStatePickerSheet does that. Called on every
     * onMetaDataLoaded and returns early when the overview lists no states, which leaves
     * statePickerSheet unchanged.
     */
    fun showStatePicker() {
        if (overviewModel?.overViewCourseModel?.states == null) return
        val dialogView =
            this.layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        statePickerSheet = BottomSheetDialog(this)

        val rvStates = dialogView.findViewById<RecyclerView>(R.id.rv_country)
        val closeDialogue = dialogView.findViewById<ImageView>(R.id.iv_close)
        val bottomButton = dialogView.findViewById<Button>(R.id.btn_bottom)
        val setAsDefaultCheckbox = dialogView.findViewById<CheckBox>(R.id.cb_set_def)

        val adapter =
            StatePickerAdapter(
                overviewModel?.overViewCourseModel?.states!!,
                overviewModel?.overViewCourseModel?.states!!,
                selectedState,
                object : StatePickerAdapter.OnStateSelectedListener {
                    // Updates the activity's selection and pushes it to the overview tab so both
                    // show the same state.
                    override fun onStateSelected(statesResponse: States) {
                        selectedState = statesResponse
                        overviewFragment?.setSelectedState(selectedState)
                    }
                }
            )

        // The checkbox updates isDefaultState at once, and the button reads it again before
        // creating the cart.
        setAsDefaultCheckbox.setOnCheckedChangeListener { _, isChecked ->
            isDefaultState = isChecked
        }

        // Creates a cart only when selectedState has a non-empty name; otherwise it asks the user
        // to pick a state. The sheet closes either way.
        bottomButton.setOnClickListener {
            if (selectedState.name != "") {
                isDefaultState = setAsDefaultCheckbox.isChecked
                presenter.createCart(
                    courseId,
                    redemptionId,
                    courseAmount,
                    couponCode,
                    couponApplied,
                    orderId
                )
                statePickerSheet?.dismiss()
            } else {
                showToast("Select your state")
                statePickerSheet?.dismiss()
            }
        }

        rvStates.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvStates.adapter = adapter

        closeDialogue.setOnClickListener {
            statePickerSheet?.dismiss()
        }

        statePickerSheet?.setContentView(dialogView)
    }

    /**
     * Returns when the overview or its states are missing; tapping select-state swaps this sheet
     * for the state picker.
     */
    fun showNoStateSheet() {
        if (overviewModel?.overViewCourseModel == null || overviewModel?.overViewCourseModel?.states == null) return

        val dialogView =
            layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)

        val dialog = BottomSheetDialog(this)

        val tvSelectState = dialogView.findViewById<TextView>(R.id.tv_select_state)

        tvSelectState.setOnClickListener {
            dialog.dismiss()
            showStatePickerSheet()
        }

        dialog.setContentView(dialogView)
        dialog.show()
    }

    override fun setRecommendFlag(value: Boolean) {
        recommendFlag = value
    }

    /**
     * couponUsed only ever moves from false to true here. When course details are missing, the
     * return inside the try skips logging altogether. Every exception is swallowed, so analytics
     * never interrupts the caller.
     */
    override fun trackEvent(eventName: String, couponApplied: Boolean) {
        if (couponApplied) {
            couponUsed = couponApplied
        }

        try {
            val params = Bundle()
            val details = overviewModel?.overViewCourseModel?.details ?: return
            params.putInt("courseId", courseId)
            params.putString("courseName", details.name ?: "N/A")
            overviewModel?.overViewCourseModel?.priceDetails?.coursePrice?.let { coursePrice ->
                params.putFloat("coursePrice", coursePrice.toFloat())
            }
            if (couponUsed) {
                params.putInt("hasCoupon", AppConstants.YesNo.YES.value)
            } else {
                params.putInt("hasCoupon", AppConstants.YesNo.NO.value)
            }
            // courseStatus is attached only for students, and only for event names in this list.
            val eventsArray = arrayOf(
                "viewed_course_content", "viewed_course_repeatedly",
                "viewed_course_free_video", "viewed_course_content",
                "viewed_one_course", "liked_course"
            )

            if (presenter.isStudent()) {
                if (eventName in eventsArray) {
                    params.putString("courseStatus", getCourseStatus())
                }
            }

            AnalyticsHelper.logEvent(this, eventName, params)
        } catch (e: Exception) {

        }
    }

    override fun openShareSheet(shareLinks: SocialLinks?) {
        showShareSheet(socialLinks = shareLinks)
    }

    /**
     * Stores the order id before proceedToPayment reads it.
     */
    override fun onOrderPlaced(orderId: String?) {
        this.orderId = orderId
        proceedToPayment()
    }

    /**
     * Three routes. With recommendFlag set, the recommendation screen opens with the overview
     * model as Gson JSON. With a chosen state, the payment screen opens. With neither, the
     * no-state sheet appears.
     */
    private fun proceedToPayment() {
        if (recommendFlag) {
            val gson = Gson()
            val batchOverviewModel = gson.toJson(overviewModel?.overViewCourseModel)
            startActivityForResult(
                Intent(
                    this,
                    RecommendBundleCourseActivity::class.java
                ).putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", batchOverviewModel),
                3842
            )
        } else if (selectedState.name != "") {
            // Analytics for the buy action; courseStatus is added only when getCourseStatus
            // returns a value.
            val eventMap = HashMap<String, Any>()
            eventMap[ACTION] = "Buy Course"
            eventMap["orderId"] = orderId!!
            eventMap["courseId"] = courseId
            eventMap["courseName"] = courseName.toString()
            getCourseStatus()?.let { status -> eventMap["courseStatus"] = status }
            AnalyticsHelper2.trackEvents(this, eventMap)
            AppConstants.logStudentEvent(this, "Buy now click student")
            // courseAmount goes in as a Serializable, so a null amount is passed through as null
            // instead of a default.
            startActivityForResult(
                Intent(
                    this,
                    CommonOnlinePayActivity::class.java
                ).putExtra(PARAM_AMOUNT, courseAmount as Serializable?)
                    .putExtra("PARAM_ID", orderId)
                    .putExtra("PARAM_ID_LABEL", "orderId")
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra(PARAM_COURSE_ID, courseId.toString())
                    .putExtra(PARAM_COURSE_NAME, courseName)
                    .putExtra("PARAM_STATE", selectedState.name),
                PAYMENT_REQ
            )
        } else {
            showNoStateSheet()
        }
    }

    /**
     * Does nothing when showStatePicker never built the sheet; when it did, the sheet opens fully
     * expanded.
     */
    override fun showStatePickerSheet() {
        statePickerSheet?.setOnShowListener {
            val bottomSheet =
                (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = if (bottomSheet == null) null else BottomSheetBehavior.from(bottomSheet)
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        statePickerSheet?.show()
    }

    /**
     * Sends the current coupon, redemption, amount and order fields; the presenter answers through
     * onOrderPlaced.
     */
    override fun createCart() {
        presenter.createCart(
            courseId,
            redemptionId,
            courseAmount,
            couponCode,
            couponApplied,
            orderId
        )
    }

    override fun showRefreshing() {
        swipe_refresh_layout.isEnabled = true
        swipe_refresh_layout.isRefreshing = true
    }

    /**
     * Waits one second before ending the refresh and disabling the swipe gesture, which keeps the
     * spinner on screen briefly even for fast loads.
     */
    override fun hideRefreshingDelayed() {
        Handler().postDelayed({
            swipe_refresh_layout.isEnabled = false
            if (swipe_refresh_layout.isRefreshing) swipe_refresh_layout.isRefreshing = false
        }, 1000)
    }

    override fun onLoadingDismissed() {}
    /**
     * A null name leaves the current title as it is.
     */
    override fun setCourseName(courseName: String?) {
        if (courseName != null) {
            supportActionBar?.title = courseName
        }
    }

    override fun onRecommendToggled(value: Boolean) {

    }

    override fun onCouponToggled(value: Boolean) {

    }

    override fun onRefreshDismissed() {}
    /**
     * index > 0 skips both the not-found value -1 and position 0, which is always the overview
     * tab.
     */
    override fun selectContentTab() {
        if (tabsAdapter != null) {
            val index =
                tabsAdapter!!.getTabPosition(this@OnlineBatchDetailActivity.getString(R.string.view_pager_batch_details_content))
            if (index > 0 && index < tabsAdapter!!.count) {
                view_pager.currentItem = index
            }
        }
    }

    override fun onPageChanged(newPosition: Int) {}
    /**
     * Loads the overview only if it has not yet loaded data.
     */
    override fun refreshOverviewIfNeeded() {
        if (overviewFragment != null && !overviewFragment!!.isDataLoaded()) {
            overviewFragment!!.loadData()
        }
    }

    /**
     * Both fields are stored first because setupOptionsSheet, showStatePicker and the share checks
     * below read them.
     */
    override fun onMetaDataLoaded(metaData: MetaData, overviewModel: OverViewModel) {
        this.metaData = metaData
        this.overviewModel = overviewModel
        setupOptionsSheet()
        showStatePicker()
        if (ViewUtils.isFlagSet(this.metaData?.isMoreOptionEnabled())) {
            iv_info.visibility = View.VISIBLE
        } else {
            iv_info.visibility = View.GONE
        }
        // Opens the social share sheet on its own when moreOptionFlag passes or PARAM_SHOW_SHARE
        // was set, but only if the course also allows share objects.
        if (ViewUtils.isFlagSet(moreOptionFlag) || showShareOnLoad) {
            if (ViewUtils.isFlagSet(overviewModel.overViewCourseModel?.metadata?.getToShowShareObjects())) {
                overviewModel.overViewCourseModel?.socialLinks?.let { showShareSheet(it) }
            }
        }
    }

    /**
     * Relaunches with only the id and name, so the purchased and show-share extras fall back to
     * false.
     */
    override fun restartActivity() {
        startActivity(
            Intent(
                this,
                OnlineBatchDetailActivity::class.java
            ).putExtra(PARAM_COURSE_NAME, courseName)
                .putExtra(PARAM_COURSE_ID, courseId)
        )
        finish()
    }

    override fun closeActivity() {}

    override fun setAmount(amount: Long) {
        courseAmount = amount
    }

    override fun setCouponDetails(couponApplied: Int, couponCode: String?) {
        this.couponApplied = couponApplied
        this.couponCode = couponCode
    }

    override fun setRedemptionId(redemptionId: String?) {
        this.redemptionId = redemptionId
    }

    /**
     * Both content screens share CONTENT_REQ, so their results are handled together in
     * onActivityResult.
     */
    override fun openContentActivity(folderId: Int, amount: Long, courseId: Int, title: String) {
        startActivityForResult(
            Intent(this, ContentActivity::class.java).putExtra("PARAM_FOLDER_ID", folderId)
                .putExtra(PARAM_AMOUNT, amount)
                .putExtra("PARAM_TITLE", title)
                .putExtra(PARAM_COURSE_ID, courseId), CONTENT_REQ
        )
    }

    override fun openContentDetail(
        courseId: Int,
        contentModel: ContentBaseModel?,
        amount: Long,
        title: String
    ) {
        startActivityForResult(
            Intent(this, ContentActivity::class.java).putExtra(
                "PARAM_IS_DETAIL_VIEW",
                true
            ).putExtra(PARAM_AMOUNT, amount)
                .putExtra("PARAM_TITLE", title).putExtra("PARAM_CONTENT_MODEL", contentModel as Serializable?)
                .putExtra(PARAM_COURSE_ID, courseId), CONTENT_REQ
        )
    }

    /**
     * Relaunches with PARAM_COURSE_PURCHASED true so the new screen shows the success sheet. The
     * purchase event is logged before finish, while overviewModel is still available.
     */
    override fun onPurchaseComplete() {
        startActivity(
            Intent(
                this,
                OnlineBatchDetailActivity::class.java
            ).putExtra(
                PARAM_COURSE_ID,
                courseId
            ).putExtra(PARAM_COURSE_NAME, courseName).putExtra(PARAM_COURSE_PURCHASED, true)
        )
        trackEvent("course_purchased", couponUsed)
        finish()
    }

    /**
     * Same relaunch as onPurchaseComplete but with purchased false, so no success sheet appears.
     */
    fun restartAfterEdit() {
        startActivity(
            Intent(
                this,
                OnlineBatchDetailActivity::class.java
            ).putExtra(
                PARAM_COURSE_ID,
                courseId
            ).putExtra(PARAM_COURSE_NAME, courseName).putExtra(PARAM_COURSE_PURCHASED, false)
        )
        finish()
    }

    /**
     * Returns 0 when no amount has arrived yet; getAmountObject keeps null so callers can tell the
     * two apart.
     */
    override fun getAmount(): Long {
        return courseAmount ?: 0L
    }

    override fun getAmountObject(): Long? {
        return courseAmount
    }

    /**
     * Sorts the tabs in place in ascending order; for example, orders 3, 1, 2 become 1, 2, 3. A
     * null order throws inside the comparator, which is caught after the settings were already
     * stored. setupViews runs in every case.
     */
    override fun showBatchTabOrder(batchTabsSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsSettings.data.tabs.size > 0) {
                this.batchTabsSettings = batchTabsSettings

                batchTabsSettings.data.tabs.sortWith(
                    Comparator<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> { obj1, obj2 ->
                        obj1.order!! - obj2.order!!
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setupViews()
    }

    /**
     * Same handling as showBatchTabOrder: store and sort non-empty settings, then build the views.
     */
    override fun showBatchTab(batchTabsSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsSettings.data.tabs.size > 0) {
                this.batchTabsSettings = batchTabsSettings

                batchTabsSettings.data.tabs.sortWith(
                    Comparator<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> { obj1, obj2 ->
                        obj1.order!! - obj2.order!!
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setupViews()
    }

    /**
     * Announces the deletion through the application's messaging handler before closing, so other
     * screens can react.
     */
    override fun onDeleteCourseSuccess() {
        (application as ValmeraApplication).cloudMessagingHandlerPrimary.send(
            CourseDeletedEvent()
        )
        finish()
    }

    override fun refreshCourses() {
        overviewFragment?.refreshCourses()
    }

    /**
     * The stored flag is checked the next time onMetaDataLoaded runs.
     */
    override fun showOpenModal(flag: Int?) {
        moreOptionFlag = flag
        overviewFragment?.refreshCourses()
    }

    // a tutor's course settings (option_1)
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only tutors get the extra item; the base class still decides the return value.
        if (presenter.isTutor()) menu.add(Menu.NONE, R.id.option_1, Menu.NONE, "Settings")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow uses the same logic as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.option_1 -> {
                AppConstants.logTutorEvent(this, "Online batch settings click")
                startActivityForResult(
                    Intent(this, OnlineBatchSettingsActivity::class.java)
                        .putExtra("PARAM_BATCH_CODE", courseId.toString()), 69
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun allowBackNavigation(): Boolean {
        return true
    }
    /**
     * When this screen is the only one in its task, back opens the login landing screen instead of
     * leaving the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            val intent = Intent(this, LoginLandingActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The preview's result comes back under 765 and updates or adds the notice in the
     * announcements tab.
     */
    override fun openAnnouncementPreview(item: NoticeHistoryItem?) {
        startActivityForResult(
            Intent(
                this,
                AnnouncementPreviewActivity::class.java
            ).putExtra("param_notice_item", item as Parcelable?)
                .putExtra(PARAM_COURSE_ID, courseId)
                .putExtra("PARAM_IS_ONLINE_COURSE", true),
            765
        )
    }

    override fun isAnnouncementsEnabled(): Boolean {
        return announcementsEnabled
    }

    /**
     * Same confirmation as the publish option, but the name comes from courseName and not from the
     * overview model.
     */
    override fun showPublishDialog() {
        ConfirmDialog2(
            this,
            2,
            R.drawable.ic_publish_dialog,
            "Publish Confirmation",
            "You are about to publish $courseName. Are you sure you want to proceed?",
            "PUBLISH",
            object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveClick(type: Int) {
                    presenter.updatePublishStatus(courseId, 1)
                }

                override fun onNegativeClick(type: Int) {}
            }).show()
    }

    override fun openEditCourse() {
        startActivityForResult(
            EditCourseActivity.newIntent(
                this,
                courseId
            ), EDIT_COURSE_REQUEST_CODE
        )
    }

    /**
     * Pairs with the announcementReceiver registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this@OnlineBatchDetailActivity).unregisterReceiver(
            announcementReceiver
        )

    }

    /**
     * Keys read from the survey result JSON in openSurvey2.
     */
    private val surveyStatusKey = "survey_status"
    private val htmlKey = "html"
    private val collectorClosedKey = "collector_closed"

    /**
     * Opens a survey only for a hash that is not blank, on Lollipop or later, and when the
     * presenter reports the feature on.
     */
    override fun openSurvey(hash: String) {
        if (hash.trim { it <= ' ' }.isNotEmpty()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && presenter.isFeatureOn(hash)
        ) {
            openSurvey2(hash)
        }
    }

    private fun openSurvey2(hash: String) {
        val mSurveyUrl = com.surveymonkey.surveymonkeyandroidsdk.b.b.i(hash, buildUserInfoJson())
        object : com.surveymonkey.surveymonkeyandroidsdk.a.c() {

            // Expects a survey_status object with a collector_closed boolean plus an html string.
            // While the collector is open, it stores a feedback fragment on ValmeraApplication and
            // starts SMSurveyActivity with the hash and the COURSE_DETAILS screen name. A null
            // result or a closed collector clears that field, and malformed JSON is only printed.
            protected fun handleSurveyResult(rootJson: JSONObject?) {
                try {
                    if (rootJson != null) {
                        val status = rootJson.getJSONObject(surveyStatusKey)
                        val html = rootJson.getString(htmlKey)
                        val wholeSurveyClosed = status.getBoolean(collectorClosedKey)
                        if (!wholeSurveyClosed) {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.n(mSurveyUrl, html, true)
                            startActivity(
                                Intent(
                                    this@OnlineBatchDetailActivity,
                                    SMSurveyActivity::class.java
                                )
                                    .putExtra("PARAM_SURVEY_MONKEY_HASH", hash)
                                    .putExtra(
                                        "PARAM_SURVEY_MONKEY_SCREEN",
                                        "COURSE_DETAILS"
                                    )
                            )
                        } else {
                            ValmeraApplication.feedbackFragment = null
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onPostExecute(rootJsonObject: Any?) {
                handleSurveyResult(rootJsonObject as JSONObject?)
            }
        }.execute(mSurveyUrl)
    }

    /**
     * Returns null for tutors unless isOwn() is exactly 0, or when the metadata is missing.
     * Non-owned courses report IMPORTED or NON-IMPORTED depending on isReselling(). Everyone who
     * is not a tutor gets PURCHASED or NEW, with null isPurchased treated as 0.
     */
    private fun getCourseStatus(): String? {
        var courseStatus: String? = null

        val metaData = overviewModel?.overViewCourseModel?.metadata
        if (presenter.isTutor()) {
            if (metaData?.isOwn() == 0) {
                courseStatus = if (metaData.isReselling() == AppConstants.YesNo.YES.value) {
                    "IMPORTED"
                } else {
                    "NON-IMPORTED"
                }
            }
        } else {
            courseStatus = if ((metaData?.isPurchased() ?: 0) == AppConstants.YesNo.YES.value) {
                "PURCHASED"
            } else {
                "NEW"
            }
        }

        return courseStatus
    }


    /**
     * Each field sits in its own try, so a failure such as a null user model drops only that key
     * and the rest of the object is still built.
     */
    private fun buildUserInfoJson(): JSONObject {
        var userBaseModel: UserBaseModel? = null
        try {
            userBaseModel = presenter.getUserBaseModel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val userObject = JSONObject()
        try {
            userObject.put("userId", userBaseModel!!.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userObject.put("email", userBaseModel!!.email.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userObject.put(
                "orgCode",
                presenter.getSavedOrganizationDetails()?.orgCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The orgId is written through a string template, so a missing organization gives the text
        // null.
        try {
            userObject.put(
                "orgId",
                "${presenter.getSavedOrganizationDetails()?.orgId}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userObject.put(
                "isTutorPremium",
                "${if (presenter.isPremium()) 1 else 0}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Type 1 maps to STUDENT, 2 to PARENT, and any other value to TUTOR.
            userObject.put(
                "userType",
                when (userBaseModel!!.type) {
                    1 -> "STUDENT"
                    2 -> "PARENT"
                    else -> "TUTOR"
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Keeps the mobile number from index 3 onward; for example, a 13-character value keeps
            // its last 10 characters. A shorter or null number throws, and that key is left out.
            userObject.put(
                "phoneNo",
                userBaseModel!!.mobile!!.substring(3)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return userObject
    }

    /**
     * A user who is neither student nor tutor gets no ACTION key, but the event is still sent.
     */
    private fun trackShare(appName: String?) {
        val eventMap = HashMap<String, Any>()
        eventMap["shareFrom"] = getString(R.string.appname_share, appName)
        eventMap["courseId"] = courseId
        eventMap["courseName"] = overviewModel?.overViewCourseModel?.details?.name.toString()
        if (presenter.isStudent()) {
            eventMap[ACTION] = "Send Student"
            AppConstants.logStudentEvent(this, "Share course click student")
        } else if (presenter.isTutor()) {
            eventMap[ACTION] = "Send Tutor"
            AppConstants.logTutorEvent(this, "Share course click tutor")
        }
        getCourseStatus()?.let { status -> eventMap["courseStatus"] = status }
        AnalyticsHelper2.trackEvents(this, eventMap)
    }

    /**
     * Matches the link type against ShareApp enum names and shares to the matching app package.
     * MOREAPPS uses the generic text share, and any other type does nothing, not even tracking.
     */
    override fun onShareLinkSelected(linkModel: Links) {
        if (linkModel.type == AppConstants.ShareApp.WHATSAPP.name) {
            trackShare(linkModel.appName)
            ShareUtils.getInstance().shareToPackage(
                this,
                "com.whatsapp",
                linkModel.shareUrl,
                linkModel.shareText
            )
        } else if (linkModel.type == AppConstants.ShareApp.FACEBOOK.name) {
            trackShare(linkModel.appName)
            ShareUtils.getInstance().shareToPackage(
                this,
                "com.facebook.katana",
                linkModel.shareUrl,
                linkModel.shareText
            )
        } else if (linkModel.type == AppConstants.ShareApp.TELEGRAM.name) {
            trackShare(linkModel.appName)
            ShareUtils.getInstance().shareToPackage(
                this,
                "org.telegram.messenger",
                linkModel.shareUrl,
                linkModel.shareText
            )
        } else if (linkModel.type == AppConstants.ShareApp.LINKEDIN.name) {
            trackShare(linkModel.appName)
            ShareUtils.getInstance().shareToPackage(
                this,
                "com.linkedin",
                linkModel.shareUrl,
                linkModel.shareText
            )
        } else if (linkModel.type == AppConstants.ShareApp.TWITTER.name) {
            trackShare(linkModel.appName)
            ShareUtils.getInstance().shareToPackage(
                this,
                "com.twitter.android",
                linkModel.shareUrl,
                linkModel.shareText
            )
        } else if (linkModel.type == AppConstants.ShareApp.MOREAPPS.name) {
            trackShare(getString(R.string.more_apps))
            ShareUtils.getInstance().shareText(this, linkModel.shareText)
        }
    }

    /**
     * Returns null; this activity gets its state from the presenter, not from a view model.
     */
    override fun getBaseViewModel(): BaseViewModel? {
        return null
    }
}
