/*
 * Shows a user's profile screen: a collapsing header with avatar and name, a pager of profile
 * tabs, and actions to change the picture, contact the user, toggle a student's active state,
 * remove a student or open a chat. onCreate works out the user id from a deep-link path or from
 * intent extras, then asks the presenter to load tabs. The result comes back through showTabs,
 * which sets edit rights, fills the header, builds one fragment per tab and selects the requested
 * one. A picture change runs from the edit button through a bottom sheet, a permission check, the
 * photo picker, onActivityResult, a size check, an upload and presenter.updateProfilePicture.
 * metaData, stored by showTabs, feeds every later menu and sheet action, and imageChanged makes a
 * back press return the new image URL.
 */
package co.valmera.app.ui.common.userprofile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import co.valmera.app.data.analytics.AnalyticsTracker4
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.bottomSheet.BottomSheetDialog
import co.valmera.app.ui.common.bottomSheet.BottomSheetListener
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.userprofile.assignments.AssignmentsTabFragment
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.batches.BatchesTabFragment
import co.valmera.app.ui.common.userprofile.courses.CoursesTabFragment
import co.valmera.app.ui.common.userprofile.performance.PerformanceTabFragment
import co.valmera.app.ui.common.userprofile.paymentsfragment.PaymentsTabFragment
import co.valmera.app.ui.common.userprofile.section.InfoTabFragment
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.UploadListener
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUploadTask
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.google.android.material.appbar.AppBarLayout
import droidninja.filepicker.FilePickerConst
import kotlinx.android.synthetic.main.activity_student_profile.*
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs

/**
 * Implements ProfileView so the presenter can push results back, and BottomSheetListener so the
 * one shared bottom sheet can report which item was chosen.
 */
class UserProfileActivity : BaseActivity(), View.OnClickListener, BottomSheetListener, BatchesTabFragment.BatchesListener, ProfileView, InfoTabFragment.InfoListener {

    /**
     * Starts empty and is filled in order by showTabs, so a tab's pager position is the order in
     * which it was added.
     */
    private var tabsAdapter: TabPagerAdapter? = null
    /**
     * Used only when a BatchesTabFragment is created.
     */
    private var openedBatchCode: String? = null
    /**
     * Stays -1 until onCreate resolves it. It is used both to load tabs and as the id on every
     * analytics event.
     */
    private var userId = -1
    /**
     * The last progress applied. applyCollapseProgress relayouts only when a new value differs, so
     * a first callback that reports 1.0 changes nothing.
     */
    private var collapseProgress = 1.0f
    private var bottomSheet: BottomSheetDialog? = null
    private var handler: Handler? = null
    /**
     * Set by picture update or removal; onBackPressed then returns the image URL as the activity
     * result.
     */
    private var imageChanged = false
    /**
     * Both flags are computed in updateEditState once the account type is known, and stay false
     * until then.
     */
    private var canEditPicture = false
    private var showMenuOptions = false
    /**
     * fabEnabled means the current tab wants the FAB and fabHidden is the last request from
     * setFabHidden. The FAB shows only when it is enabled and not hidden.
     */
    private var fabEnabled = false
    private var fabHidden = false
    private var metaData: MetaData? = null
    /**
     * The requested tab from a deep link or an extra; showTabs normalizes it before looking it up.
     */
    private var tabName: String? = null
    @Inject
    lateinit var presenter: ProfilePresenter<ProfileView>

    companion object {
        const val EXTRA_USER_ID = "EXTRA_USER_ID"
        const val EXTRA_TAB_NAME = "EXTRA_TAB_NAME"
        const val EXTRA_OPENED_BATCH_CODE = "EXTRA_OPENED_BATCH_CODE"

        // The id travels as a String. onCreate parses it with toIntOrNull, so a non-numeric id
        // falls back to the logged-in user's own id.
        fun createIntent(context: Context, userID: String): Intent {
            return Intent(context, UserProfileActivity::class.java).putExtra(EXTRA_USER_ID, userID)
        }
    }

    /**
     * Injection must come before any use of presenter; onCreate calls this right after
     * setContentView.
     */
    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    override fun getToolbarConfig(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_student_profile)

        attachPresenter()

        // Only the logged-in branch resolves userId.
        if (presenter.isLoggedIn()) {

            if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
                try {
                    val segments = intent?.data?.pathSegments
                    if (segments != null) {
                        // path segment 2 carries the user id, an optional segment 3 the tab to open
                        userId = segments[2].toInt()
                        // With segments [s0, s1, "42", "batch"], userId becomes 42 and tabName
                        // "batch", which showTabs maps to "batches".
                        if (segments.size > 3) {
                            val temp = segments[3]
                            // Right after putExtra, hasExtra is true, so tabName always takes this
                            // segment.
                            intent.putExtra(EXTRA_TAB_NAME, temp)
                            if (intent.hasExtra(EXTRA_TAB_NAME)) tabName = intent.getStringExtra(EXTRA_TAB_NAME)
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                    showToast("Error loading!!")
                    finish()
                    return
                }
            } else {

                // An extra of "57" gives 57. A missing or non-numeric extra gives the logged-in
                // user's id.
                userId = intent.getStringExtra(EXTRA_USER_ID)?.toIntOrNull() ?: presenter.getUserBaseModel().id

                if (intent.hasExtra(EXTRA_TAB_NAME)) tabName = intent.getStringExtra(EXTRA_TAB_NAME)
                if (intent.hasExtra(EXTRA_OPENED_BATCH_CODE)) openedBatchCode = intent.getStringExtra(EXTRA_OPENED_BATCH_CODE)
            }
        } else {
            onBackPressed()
        }

        val map = HashMap<String, Any>()
        map["ACTION"] = "Profile Click"
        AnalyticsTracker4.trackEvent(this, map, userId)

        // verticalOffset runs from 0 down to -totalScrollRange. With a range of 300 and an offset
        // of -150, progress is 0.5, where 0 is expanded and 1 is collapsed.
        app_bar_layout.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    val seekPosition =  abs(verticalOffset / appBarLayout.totalScrollRange.toFloat())
                    applyCollapseProgress(seekPosition)
                })

        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        ediProfilePicture.setOnClickListener(this)
        profilePicture.setOnClickListener(this)

        // Created empty; tabs are added later in showTabs.
        tabsAdapter = TabPagerAdapter(supportFragmentManager)

        // The loaded tabs arrive through showTabs.
        if (::presenter.isInitialized) presenter.loadTabs(userId)


        // One sheet instance is reused for both the edit-photo list and the more-options list.
        bottomSheet = BottomSheetDialog(supportFragmentManager, this)
        // Created without an explicit looper, so it binds to the thread running onCreate; upload
        // errors are posted through it.
        handler = Handler()

    }

    /**
     * A type of -1 means no metadata arrived, and the flags keep their values. Managers may edit
     * any picture, others only their own. The menu appears only for a manager viewing someone
     * else, for example a premium tutor viewing a student gets edit true and menu true.
     * invalidateOptionsMenu makes onCreateOptionsMenu read showMenuOptions again.
     */
    private fun updateEditState(type: Int) {
        if (type == -1){
            return
        }
        canEditPicture = canManageProfile() || presenter.getUserBaseModel().id == userId
        showMenuOptions = canManageProfile() && presenter.getUserBaseModel().id != userId
        ediProfilePicture.visibility = if (canEditPicture) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    /**
     * Requires both tutor and premium.
     */
    private fun canManageProfile(): Boolean {
        return presenter.isTutor() && presenter.isPremium()
    }

    /**
     * Each size is interpolated linearly by progress. The avatar goes from aya_72dp at 0 down to
     * aya_72dp minus aya_48dp at 1, in pixels, and the edit button hides once the avatar is at
     * most 120 pixels or editing is not allowed. Text size runs from 20 to 16, so the status line
     * shows only while 20 - 4p > 16.7, which means p < 0.825.
     */
    private fun applyCollapseProgress(progress: Float) {
        if (collapseProgress != progress) {
            val avatarSize = (resources.getDimension(R.dimen.aya_72dp) - (resources.getDimension(R.dimen.aya_48dp)) * progress).toInt()
            profilePictureHolder.layoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize)
            ediProfilePicture.visibility = if (avatarSize <= 120 || !canEditPicture) View.GONE else View.VISIBLE

            val infoMarginTop = (resources.getDimension(R.dimen.aya_72dp) - (resources.getDimension(R.dimen.aya_56dp)) * progress).toInt()
            val infoPaddingStart = (resources.getDimension(R.dimen.aya_40dp) * progress).toInt()
            infoHolder.setPadding(infoPaddingStart, infoMarginTop, 0, 0)

            val nameMarginTop = (resources.getDimension(R.dimen.aya_24dp) - (resources.getDimension(R.dimen.ayp_8dp)) * progress).toInt()
            // The start padding goes from aya_24dp down to aya_24dp minus ayp_8dp.
            nameHolder.setPadding(nameMarginTop, 0, 0, 0)

            val nameSize = 20 - 4 * progress
            userName.textSize = nameSize

            userStatus.visibility = if (nameSize > 16.7) View.VISIBLE else View.GONE
        }

        collapseProgress = progress
    }

    /**
     * For each tab it reuses a fragment the FragmentManager already holds at that pager position,
     * for example after recreation, if it has the expected type, and otherwise creates a new one.
     */
    override fun showTabs(data: TabsResponseModel.TabsResponse?) {
        // a missing account type (-1) leaves the edit state unchanged
        val accType = data?.metaData?.type ?: -1
        updateEditState(accType)
        data?.let {
            metaData = data.metaData

            supportActionBar?.setDisplayShowTitleEnabled(false)
            userName.text = data.metaData.name
            ImageUtils2.loadProfileImage(profilePicture, data.metaData.imageUrl, data.metaData.name)

            for (tab in data.tabs) {
                val tabFragment: ProfileTabFragment?
                if (tab.tabName == AppConstants.TabType.INFO.value) {
                    val fragment: Fragment? = tabsAdapter?.run {
                        // count before the add is the index this tab will take.
                        val position = count
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id, position)
                    }
                    tabFragment = (fragment as? InfoTabFragment ?: InfoTabFragment.newInstance(data.metaData, tab)) as ProfileTabFragment
                }

                else if (tab.tabName == AppConstants.TabType.BATCHES.value) {
                    val fragment: Fragment? = tabsAdapter?.run {
                        val position = count
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id, position)
                    }
                    tabFragment = (fragment as? BatchesTabFragment ?: BatchesTabFragment.newInstance(data.metaData, tab, openedBatchCode)) as ProfileTabFragment
                }

                else if (tab.tabName == AppConstants.TabType.COURSES.value) {
                    val fragment: Fragment? = tabsAdapter?.run {
                        val position = count
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id, position)
                    }
                    tabFragment = (fragment as? CoursesTabFragment ?: CoursesTabFragment.newInstance(data.metaData, tab)) as ProfileTabFragment
                }

                else if (tab.tabName == AppConstants.TabType.PERFORMANCE.value) {
                    val fragment: Fragment? = tabsAdapter?.run {
                        val position = count
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id, position)
                    }
                    tabFragment = (fragment as? PerformanceTabFragment ?: PerformanceTabFragment.newInstance(data.metaData, tab)) as ProfileTabFragment
                }
                else if (tab.tabName == AppConstants.TabType.PAYMENTS.value){
                    val fragment: Fragment? = tabsAdapter?.run {
                        val position = count
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id, position)
                    }
                    tabFragment = (fragment as? PaymentsTabFragment ?: PaymentsTabFragment.newInstance(data.metaData, tab)) as ProfileTabFragment
                }
                else if (tab.tabName == AppConstants.TabType.ASSIGNMENTS.value){
                    val fragment: Fragment? = tabsAdapter?.run {
                        val position = count
                        TabPagerAdapter.findFragment(supportFragmentManager, viewPagerProfileTabs.id, position)
                    }
                    tabFragment = (fragment as? AssignmentsTabFragment ?: AssignmentsTabFragment.newInstance(data.metaData, tab)) as ProfileTabFragment
                }
                else {
                    // Tab names that match none of the known types still get a page, through the
                    // batches fallback.
                    tabFragment = BatchesTabFragment.newFallbackInstance(data.metaData, tab) as ProfileTabFragment
                }

                // The lowercased name becomes the page title and the key that getTabPosition
                // matches later.
                tabsAdapter?.addTab(tabFragment as Fragment, tab.tabName?.toLowerCase(Locale.getDefault()))
            }
        }

        viewPagerProfileTabs.adapter = tabsAdapter
        // A limit equal to the tab count keeps every tab's fragment alive; it is 1 when there is
        // no adapter.
        viewPagerProfileTabs.offscreenPageLimit = tabsAdapter?.count ?: 1

        viewPagerProfileTabs.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Logs the tab, updates the FAB for the new page and loads that page's content on its
            // first selection.
            override fun onPageSelected(position: Int) {
                val fragment = tabsAdapter?.getItem(position) as? BaseFragment
                val map = HashMap<String, Any>()
                map["ACTION"] = "Profile Tab Clicked"
                if (!TextUtils.isEmpty(tabsAdapter?.getPageTitle(position))) map["tabName"] = "${tabsAdapter?.getPageTitle(position)}"
                AnalyticsTracker4.trackEvent(this@UserProfileActivity, map, userId)
                updateFab(fragment)
                if (fragment != null && !fragment.isContentLoaded()) {
                    fragment.loadContent()
                }
            }

        })

        if (!tabName.isNullOrEmpty()) {

            // Singular names, as a deep link may carry, map to the plural titles; any other name
            // passes through unchanged.
            when(tabName) {
                "payment" -> tabName = "payments"
                "batch" -> tabName = "batches"
                "course" -> tabName = "courses"
                "assignment" -> tabName = "assignments"
            }

            // True only when an adapter exists and cannot find the title. An unknown name leaves
            // the pager on its first page.
            val isInvalidTab = tabsAdapter?.run {
                getTabPosition(tabName?.toLowerCase(Locale.getDefault())) == -1
            } ?: false
            if (!isInvalidTab) {
                viewPagerProfileTabs.currentItem = tabsAdapter?.getTabPosition(tabName?.toLowerCase(Locale.getDefault())) ?: 0
            }
        }
        // Linked after currentItem is set, so the tab strip starts on the selected page.
        profileTabs.setupWithViewPager(viewPagerProfileTabs)

        // load the content of the initially selected tab
        tabsAdapter?.let {
            if (it.count > 0) {
                // The isContentLoaded check skips a page whose content is already loaded, for
                // example through onPageSelected when currentItem moved above.
                val baseFragment = it.getItem(viewPagerProfileTabs.currentItem) as? BaseFragment
                if (baseFragment != null && !baseFragment.isContentLoaded()) {
                    baseFragment.loadContent()
                }
            }
        }
    }

    /**
     * The view already shows the local file from onActivityResult, so only the stored URL is
     * updated.
     */
    override fun onProfilePictureUpdated(url: String) {
        imageChanged = true
        showToast("Profile image updated")
        metaData?.imageUrl = url
    }

    /**
     * Reloading with an empty URL shows the name-based placeholder.
     */
    override fun onProfilePictureRemoved() {
        imageChanged = true
        showToast("Profile image removed")
        metaData?.imageUrl = ""
        ImageUtils2.loadProfileImage(profilePicture, "", metaData?.name)
    }

    /**
     * Stored so the next more-options sheet shows the right label and toggleStudentActive sends
     * the current value.
     */
    override fun onActiveStatusChanged(isActive: Int) {
        metaData?.isActive = isActive
    }

    override fun onStudentDeleted() {
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true even when nothing is inflated, which gives an empty menu.
        if (showMenuOptions) menuInflater.inflate(R.menu.menu_user_profile, menu)
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The full-screen viewer opens only when there is a URL, with a shared-element
            // transition named "user_image".
            R.id.profilePicture -> if (!metaData?.imageUrl.isNullOrEmpty()) {
                val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, profilePicture, "user_image")
                val intent = Intent(this, ProfilePictureViewingActivity::class.java)
                intent.putExtra("USER_NAME", metaData?.name)
                intent.putExtra("USER_PROFILE_IMAGE", metaData?.imageUrl)
                startActivity(intent, optionsCompat.toBundle())
            }

            R.id.ediProfilePicture -> {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Edit Profile Picture"
                AnalyticsTracker4.trackEvent(this, map, userId)
                val itemList = ArrayList<MyBottomSheetDTO>()
                itemList.add(MyBottomSheetDTO("Upload Photo", R.drawable.ic_upload_gray, 10))
                val hasDP = DateUtils.isTextNotEmpty(metaData?.imageUrl)
                // Delete is offered only when an image URL exists.
                if (hasDP) {
                    itemList.add(MyBottomSheetDTO("Delete Photo", R.drawable.ic_chat_delete_new, 11))
                }
                bottomSheet?.showItems(itemList, "CHANGE_PHOTO_TAG")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data is handled. The count comes from the string list, and the
        // first Uri is resolved to a file path.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            val photos = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
            val size = photos?.size ?: 0
            if (size > 0) {
                val resources = data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)!!.first()
                val filePath = FileUtils.getRealPath(this, resources.toString())
                // The preview appears before the size check, and the upload runs only if a real
                // path was found.
                ImageUtils2.loadLocalImage(profilePicture, filePath)
                filePath?.let {
                    handlePickedImage(filePath)
                }
            }

        }
    }

    /**
     * Items are dispatched by id alone. Ids 10 and 11 come from the edit-photo sheet and 20 to 23
     * from the more-options sheet; the tag is not read.
     */
    override fun onBottomSheetItemSelected(itemDTO: MyBottomSheetDTO, tag: String?) {
        val map = HashMap<String, Any>()
        when (itemDTO.id) {
            20 -> {
                map["ACTION"] = "Profile Sms Clicked"
                AnalyticsTracker4.trackEvent(this, map, userId)
                ErrorLogger.sendSms(this, metaData?.mobile)
            }
            21 -> {
                map["ACTION"] = "Profile Email Clicked"
                AnalyticsTracker4.trackEvent(this, map, userId)
                ErrorLogger.sendEmail(this, metaData?.email)
            }
            22 -> {
                map["ACTION"] = "Student Make Inactive"
                AnalyticsTracker4.trackEvent(this, map, userId)
                // Sends the current state; -1 stands in for both values when there is no metadata.
                presenter.toggleStudentActive(metaData?.studentId ?: -1, metaData?.isActive ?: -1)
            }
            10 -> {
                map["ACTION"] = "Upload Profile Picture Click"
                AnalyticsTracker4.trackEvent(this, map, userId)
                onClickChangeDp()
            }
            11 -> {
                map["ACTION"] = "Delete Profile Picture Clicked"
                AnalyticsTracker4.trackEvent(this, map, userId)
                // Removing the picture is an update with an empty URL.
                metaData?.let { presenter.updateProfilePicture("", it.userId) }
            }

            23 -> {

                // The sheet closes before the confirm dialog opens. Deletion runs only on a
                // positive click, and onStudentDeleted then closes the screen.
                bottomSheet?.dismiss()
                ConfirmDialog2(this, 1,
                        R.drawable.ic_delete_dialog,
                        "Delete Confirmation",
                        "You are about to remove ${metaData?.name ?: ""}. All the data will be deleted forever. Are you sure you want to proceed?",
                        "REMOVE",
                        object : ConfirmDialog2.ConfirmDialogListener {
                            override fun onPositiveClick(from: Int) {
                                presenter.deleteStudent(metaData?.userId ?: -1)
                            }

                            override fun onNegativeClick(from: Int) {}

                        }).show()
            }
        }
    }


    /**
     * Progress shows before the check, so a rejected file hides it again. An accepted file keeps
     * it on until the upload reports back.
     */
    private fun handlePickedImage(filePath: String) {
        val finalFile = File(filePath)
        showProgress()
        if (!FileUtils.isFileSizeValid(finalFile)) {
            hideProgress()
            showToast("Profile Pic should be 1KB - 10MB")
        } else {
            uploadFile(finalFile)
        }
    }

    private fun uploadFile(finalFile: File) {
        // The upload uses a token taken from the presenter.
        val fileUploadTask = FileUploadTask(finalFile, presenter.getUploadToken())
        fileUploadTask.setUploadListener(object : UploadListener {

            override fun onProgressUpdate(percent: Long) {

            }

            override fun onError(e: Exception) {
                // Posted through the handler created in onCreate; onDestroy drops any posts still
                // pending.
                handler?.post { handleUploadError(this@UserProfileActivity, e) }
            }

            // The uploaded URL becomes the profile picture of metaData's user; nothing happens
            // when metaData is null.
            override fun onSuccess(body: Attachment) {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Uploaded Profile Picture"
                AnalyticsTracker4.trackEvent(this@UserProfileActivity, map, userId)
                hideProgress()
                metaData?.let { presenter.updateProfilePicture(body.url, it.userId) }

            }
        })
        fileUploadTask.execute()
    }

    private fun handleUploadError(activity: UserProfileActivity, e: Exception) {
        activity.hideProgress()
        e.printStackTrace()
        activity.showToast("Error uploading profile picture")
    }

    /**
     * Comes back from the request made in onClickChangeDp. A grant retries that flow, which now
     * finds both permissions.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (!isGranted) {
            showToastRes(R.string.camera_storage_permission_alert)
        } else {
            onClickChangeDp()
        }
    }

    /**
     * The FAB appears only on the batches tab, for students or managers, and still respects
     * fabHidden. Its click goes to that tab's fragment.
     */
    private fun updateFab(fragment: Fragment?) {
        if (fabUserProfile != null) {
            if (fragment is BatchesTabFragment && (presenter.isStudent() || canManageProfile())) {
                fabEnabled = true
                if (fabHidden) fabUserProfile.hide() else fabUserProfile.show()
                fabUserProfile.setOnClickListener {
                    fragment.onFabClicked()
                }
            } else {
                fabEnabled = false
                fabUserProfile.hide()
            }
        }
    }

    private fun onClickChangeDp() {
        // Both storage and camera are needed; if either is missing, both are requested under code
        // 1.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !hasPermission(Manifest.permission.CAMERA)) {
            val perissionsList = presenter.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            requestPermissions(1, *perissionsList)
        } else {
            hideKeyboard()
            getImageFromGallery()
        }
    }

    /**
     * Opens the picker for one photo with camera support; the choice arrives in onActivityResult.
     */
    private fun getImageFromGallery() {
        droidninja.filepicker.FilePickerBuilder.instance
                .setMaxCount(1)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
                .pickPhoto(this)
    }

    /**
     * call, more and start conversation can appear only when showMenuOptions inflated the menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val map = HashMap<String, Any>()
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.item_call -> {
                map["ACTION"] = "Profile Call Clicked"
                AnalyticsTracker4.trackEvent(this, map, userId)
                ErrorLogger.dialNumber(this, metaData?.mobile)
            }
            R.id.item_more -> {
                val itemList = ArrayList<MyBottomSheetDTO>()
                itemList.add(MyBottomSheetDTO("Send SMS", R.drawable.ic_send_sms_new, 20))
                itemList.add(MyBottomSheetDTO("Send Email", R.drawable.ic_mail_new, 21))
                // a student's status and removal (22, 23)
                if ((metaData?.studentId ?: -1) != -1) {
                    itemList.add(MyBottomSheetDTO(if (metaData?.isActive == 1) "Make Inactive" else "Make Active", R.drawable.ic_upload_gray, 22))
                    itemList.add(MyBottomSheetDTO("Remove Student", R.drawable.ic_chat_delete_new, 23))
                }
                bottomSheet?.showItems(itemList, "PROFILE_MORE_OPTIONS")
            }

            // Opens a chat with the profile's user once metadata has loaded.
            R.id.item_start_conversation -> metaData?.let {
                openChat(it.name ?: "", it.userId, it.imageUrl ?: "")
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The chat screen receives the participant as a Parcelable under the key "Participant_Parcel".
     */
    private fun openChat(participantName: String, participantEntityId: Int, imageUrl: String) {
        val intent = Intent(this, ChatWindowActivity::class.java)
        val participantInfo = DbParticipant().apply {
            this.name = participantName
            userId = participantEntityId
            this.imageUrl = imageUrl
        }
        intent.putExtra("Participant_Parcel", participantInfo as Parcelable)
        startActivity(intent)
    }

    override fun setUserName(name: String) {
        userName.text = name
    }

    /**
     * The request is stored even while the FAB is disabled, so a later updateFab honors it.
     */
    override fun setFabHidden(hidden: Boolean) {
        if (fabUserProfile != null) {
            fabHidden = hidden
            if (!fabEnabled || hidden)
                fabUserProfile.hide()
            else
                fabUserProfile.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Returns "img_url" with RESULT_OK only after a change. After a removal that URL is empty.
     */
    override fun onBackPressed() {
        if (imageChanged) {
            val returnIntent = Intent()
            returnIntent.putExtra("img_url", metaData?.imageUrl)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else
            super.onBackPressed()
    }
}
