/*
 * Shows one user's profile: a header with name and picture over a ViewPager of tabs whose list
 * comes from the presenter. onAttach reads the user id and the requested tab from the arguments,
 * and view creation binds views, injects and attaches the presenter. setupViews then asks the
 * presenter for tabs, and showTabs builds the pages, selects the requested one and loads each
 * page's data the first time it is shown. A picture change runs through a bottom sheet, a
 * permission check, the file picker, onActivityResult, a size check and FileUploadTask, and ends
 * in presenter.updateProfilePicture. The floating button appears only on a batches tab and obeys a
 * hidden flag set from outside.
 */
package co.valmera.app.ui.common.userprofile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.bottomSheet.BottomSheetDialog
import co.valmera.app.ui.common.bottomSheet.BottomSheetListener
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.userprofile.assignments.AssignmentsTabFragment
import co.valmera.app.ui.common.userprofile.batches.BatchesTabFragment
import co.valmera.app.ui.common.userprofile.courses.CoursesTabFragment
import co.valmera.app.ui.common.userprofile.performance.PerformanceTabFragment
import co.valmera.app.ui.common.userprofile.paymentsfragment.PaymentsTabFragment
import co.valmera.app.ui.common.userprofile.section.InfoTabFragment
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter
import co.valmera.app.ui.common.utils.UploadListener
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.FileUploadTask
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import droidninja.filepicker.FilePickerBuilder
import kotlinx.android.synthetic.main.fragment_user_profile.*
import java.io.File
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject

class UserProfileFragment : BaseFragment(), View.OnClickListener, BottomSheetListener, ProfileView {

    @Inject
    lateinit var presenter: ProfilePresenter<ProfileView>

    private var tabsAdapter: TabPagerAdapter? = null
    private var listener: OnFragmentInteractionListener? = null
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Runs the upload error callback on the main thread; onDestroy clears anything still queued.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var metaData: MetaData? = null
    /**
     * -1 means no user; loadData requests nothing while it holds.
     */
    private var userId = -1
    private var tabName: String? = null
    /**
     * The button shows only when isFabVisible is true (batches tab) and isFabHidden is false; both
     * are kept so either can change without losing the other.
     */
    private var isFabVisible = false
    private var isFabHidden = false

    companion object {
        /** The same creator under the name the tutor home calls. */
        @JvmField
        val factory = this

        /**
         * The keys written here must match the ones onAttach reads back.
         */
        fun newInstance(userId: Int, tabName: String): UserProfileFragment {
            val args = Bundle()
            args.putString("EXTRA_TAB_NAME", tabName)
            args.putInt("EXTRA_USER_ID", userId)
            val fragment = UserProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_profile, container, false)
        initViews(view)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }

        val bundle = arguments
        // Bundle.getInt returns 0 for a missing key, so -1 remains only when there are no
        // arguments at all; a bundle without the id gives user 0, which loadData accepts.
        userId = bundle?.getInt("EXTRA_USER_ID") ?: -1
        tabName = bundle?.getString("EXTRA_TAB_NAME")
    }

    /**
     * The presenter is lateinit, so if activityComponent is null no injection happens and
     * presenter.onAttach throws UninitializedPropertyAccessException.
     */
    private fun initViews(view: View) {
        setUnbinder(ButterKnife.bind(this, view))
        activityComponent?.let {
            it.inject(this)
        }
        presenter.onAttach(this)
        initUi(view as ViewGroup)
    }

    override fun setupViews(view: View?) {
        tabsAdapter = TabPagerAdapter(childFragmentManager)
        ediProfilePicture.setOnClickListener(this)
        profilePicture.setOnClickListener(this)
        bottomSheet = BottomSheetDialog(childFragmentManager, this, false)
        // Data is requested only once, and only while the fragment is visible to the user.
        if (isVisibleToUser && !isDataLoaded())
            loadData()
    }

    override fun loadData() {
        // The loaded flag is set only when a request was actually made, so a fragment without a
        // valid id can still try again later.
        if (userId > -1) {
            presenter.loadTabs(userId)
            setDataLoaded(true)
        }
    }

    override fun onDestroyView() {
        // Detaching here stops presenter callbacks from reaching views that are being torn down.
        presenter.onDetach()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Runs for each tab in order; findFragment is given the current adapter count as the position.
     * That lets a fragment the child manager already holds be reused. Example: for the third tab
     * the count is 2, so the page at index 2 is looked up, and a new fragment is created only if
     * none is found. An unknown tab name always gets a new BatchesTabFragment. If the response is
     * null, the adapter is still set with whatever it already holds.
     */
    override fun showTabs(tabsResponse: TabsResponseModel.TabsResponse?) {
        tabsResponse?.let {
            metaData = it.metaData
            userName.text = it.metaData.name
            ImageUtils2.loadImage(profilePicture, it.metaData.imageUrl, it.metaData.name)
            for (tab in it.tabs) {
                val fragment = when (tab.tabName) {
                    AppConstants.TabType.INFO.value -> TabPagerAdapter.findFragment(childFragmentManager, viewPagerProfileTabs.id, tabsAdapter!!.count) as InfoTabFragment?
                            ?: InfoTabFragment.newInstance(it.metaData, tab)
                    AppConstants.TabType.BATCHES.value -> TabPagerAdapter.findFragment(childFragmentManager, viewPagerProfileTabs.id, tabsAdapter!!.count) as BatchesTabFragment?
                            ?: BatchesTabFragment.newInstance(it.metaData, tab)
                    AppConstants.TabType.COURSES.value -> TabPagerAdapter.findFragment(childFragmentManager, viewPagerProfileTabs.id, tabsAdapter!!.count) as CoursesTabFragment?
                            ?: CoursesTabFragment.newInstance(it.metaData, tab)
                    AppConstants.TabType.PERFORMANCE.value -> TabPagerAdapter.findFragment(childFragmentManager, viewPagerProfileTabs.id, tabsAdapter!!.count) as PerformanceTabFragment?
                            ?: PerformanceTabFragment.newInstance(it.metaData, tab)
                    AppConstants.TabType.PAYMENTS.value -> TabPagerAdapter.findFragment(childFragmentManager, viewPagerProfileTabs.id, tabsAdapter!!.count) as PaymentsTabFragment?
                            ?: PaymentsTabFragment.newInstance(it.metaData, tab)

                    AppConstants.TabType.ASSIGNMENTS.value -> TabPagerAdapter.findFragment(childFragmentManager, viewPagerProfileTabs.id, tabsAdapter!!.count) as AssignmentsTabFragment?
                            ?: AssignmentsTabFragment.newInstance(it.metaData, tab)

                    else -> BatchesTabFragment.newInstance(it.metaData, tab)
                }
                // Titles are stored lowercased, so getTabPosition below matches lowercased names.
                tabsAdapter?.addFragment(fragment as Fragment, tab.tabName?.toLowerCase(Locale.getDefault()))
            }
        }
        viewPagerProfileTabs.adapter = tabsAdapter
        // A limit equal to the page count keeps every tab alive once created.
        viewPagerProfileTabs.offscreenPageLimit = tabsAdapter?.count ?: 1
        viewPagerProfileTabs.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // On each page change the button is updated for the new tab, and that tab loads its
            // data the first time it is selected.
            override fun onPageSelected(position: Int) {
                val fragment = tabsAdapter?.getItem(position)
                updateFabForFragment(fragment)
                val f = tabsAdapter?.getItem(position) as BaseFragment?
                if (f != null && !f.isDataLoaded()) {
                    f.loadData()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Example: an argument of "batch" becomes "batches" and is matched against the lowercased
        // titles; a name with no match (position -1) leaves the pager on its first page.
        if (!TextUtils.isEmpty(tabName)) {
            // Singular tab names map to the plural keys the adapter uses
            when (tabName) {
                "course" -> tabName = "courses"
                "payment" -> tabName = "payments"
                "batch" -> tabName = "batches"
                "assignment" -> tabName = "assignments"
            }
            if (tabsAdapter?.getTabPosition(tabName?.toLowerCase(Locale.getDefault())) != -1) {
                viewPagerProfileTabs.currentItem = tabsAdapter?.getTabPosition(tabName?.toLowerCase(Locale.getDefault())) ?: 0
            }
        }
        profileTabs.setupWithViewPager(viewPagerProfileTabs)
        // Setting currentItem to the page it is already on fires no selection callback, so the
        // current page is loaded here; the isDataLoaded check skips a page the listener has
        // already loaded.
        if (tabsAdapter != null && tabsAdapter!!.count > 0) {
            val f = tabsAdapter?.getItem(viewPagerProfileTabs.currentItem) as BaseFragment?
            if (f != null && !f.isDataLoaded()) {
                f.loadData()
            }
        }

    }

    /**
     * Only request code 233 is handled. The string list is read only to check that something was
     * picked; the same key is then read as Uri values, and the first is used. imageUrl is set to
     * the local path before the upload, and to null if no real path is found.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            233 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val imagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (imagePaths != null && imagePaths.isNotEmpty()) {
                        val uriPaths = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")!!
                        val uri = uriPaths.first()
                        val imagePath = FileUtils.getRealPath(requireContext(), uri.toString())
                        metaData?.imageUrl=imagePath
                        if (imagePath != null) {
                            ImageUtils2.loadLocalImage(profilePicture, imagePath)
                            handleSelectedImage(imagePath)
                        }
                    }
                }
            }
        }
    }

    /**
     * The loading indicator is shown before the size check; on rejection it is hidden here,
     * otherwise the upload callbacks hide it.
     */
    private fun handleSelectedImage(imagePath: String) {
        val file = File(imagePath)
        showLoading()
        if (!FileUtils.isValidFileSize(file)) {
            hideLoading()
            showToast("Profile Pic should be 1KB - 10MB")
        } else
            uploadImage(file)
    }

    /**
     * For batches tabs the button stays marked visible even while hidden, so a later
     * setFabHidden(false) can show it again. The click handler is replaced on each call so it
     * targets the current tab.
     */
    private fun updateFabForFragment(fragment: Fragment?) {
        if (fabUserProfile != null) {
            if (fragment is BatchesTabFragment && !presenter.isRestrictedUser()) {
                isFabVisible = true
                if (isFabHidden) {
                    fabUserProfile.hide()
                } else {
                    fabUserProfile.show()
                }
                fabUserProfile.setOnClickListener {
                    fragment.onFabClicked()
                }
            } else {
                isFabVisible = false
                fabUserProfile.hide()
            }
        }
    }

    private fun uploadImage(file: File) {
        val fileUploadTask = FileUploadTask(file, presenter.getUploadCredentials())
        fileUploadTask.setUploadListener(object : UploadListener {
            override fun onProgress(progress: Long) {

            }

            // The uploaded URL is saved against the user id taken from the profile metadata, not
            // the id from the arguments; nothing is saved while metaData is null.
            override fun onSuccess(attachment: Attachment) {
                hideLoading()
                metaData?.let {
                    presenter.updateProfilePicture(attachment.url, it.userId)
                }

            }

            override fun onError(exception: Exception) {
                handler?.post {
                    hideLoading()
                    exception.printStackTrace()
                    showToast("Error uploading profile picture")
                }
            }

        })
        fileUploadTask.execute()
    }

    /**
     * The permission code is ignored; a grant simply retries the picker flow.
     */
    override fun onPermissionResult(permissionCode: Int, isGranted: Boolean) {
        if (!isGranted) {
            showToastRes(R.string.camera_storage_permission_alert)
        } else {
            onClickChangeDp()
        }
    }

    /**
     * The picture opens the full viewer only when an image URL exists; "user_image" is the
     * shared-element name for the transition into that activity.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when {
            (id == R.id.profilePicture) -> {
                if (!TextUtils.isEmpty(metaData?.imageUrl)) {
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            requireActivity() as Activity,
                            profilePicture,
                            "user_image")
                    val intent = Intent(requireContext(), ProfilePictureViewingActivity::class.java)
                    intent.putExtra("USER_NAME", metaData?.name)
                    intent.putExtra("USER_PROFILE_IMAGE", metaData?.imageUrl)
                    startActivity(intent, options.toBundle())
                }
            }

            (id == R.id.ediProfilePicture) -> {
                // Item ids 10 (upload) and 11 (delete) are the ones onBottomSheetItemClick
                // switches on; delete is offered only when a picture exists.
                val list: ArrayList<MyBottomSheetDTO> = ArrayList()
                list.add(MyBottomSheetDTO("Upload Photo", R.drawable.ic_upload_gray, 10))
                val b = DateUtils.isTextNotEmpty(metaData?.imageUrl)
                if (b) {
                    list.add(MyBottomSheetDTO("Delete Photo", R.drawable.ic_chat_delete_new, 11))
                }
                bottomSheet?.showOptions(list, "CHANGE_PHOTO_TAG")
            }

        }
    }

    override fun onProfilePictureUpdated(imageUrl: String) {
        showToast("Profile image updated")
        listener?.onProfileUpdated()
    }

    override fun onStudentDeleted() {

    }

    override fun onActiveStatusChanged(activeStatus: Int) {

    }

    override fun onProfilePictureRemoved() {
        showToast("Profile image removed")
        listener?.onProfileUpdated()

    }

    /**
     * The flag is stored only when the button view exists. Example: on a batches tab,
     * setFabHidden(true) hides it and setFabHidden(false) shows it again, while on any other tab
     * both calls leave it hidden.
     */
    fun setFabHidden(isFabHidden: Boolean) {
        if (fabUserProfile != null) {
            this.isFabHidden = isFabHidden
            if (isFabVisible && !isFabHidden) {
                fabUserProfile.show()
            } else {
                fabUserProfile.hide()
            }
        }
    }

    /**
     * Both storage and camera permissions are required; otherwise they are requested with code 1,
     * and the answer comes back through onPermissionResult.
     */
    private fun onClickChangeDp() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            hideKeyboard()
            FilePickerBuilder.instance
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.NAME)
                    .pickPhoto(this)
        } else
            askPermissions(
                    1,
                    *presenter.createPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            )
    }

    /**
     * Delete sends an empty URL to the presenter, shows the name-based placeholder at once and
     * clears imageUrl, so the viewer and the delete option stay unavailable until a new picture is
     * set.
     */
    override fun onBottomSheetItemClick(item: MyBottomSheetDTO, sheetType: String?) {
        when (item.id) {
            10 -> {
                onClickChangeDp()
            }

            11 -> {
                metaData?.let {
                    presenter.updateProfilePicture("", it.userId)
                }
                ImageUtils2.loadImage(profilePicture, null, userName.text.toString())
                metaData?.imageUrl=null
            }


        }
    }

    /**
     * The host activity must implement this, or onAttach throws; it is told when the picture has
     * been updated or removed.
     */
    interface OnFragmentInteractionListener {
        fun onProfileUpdated()
    }

    /**
     * The header text set here is overwritten with the metadata name whenever showTabs runs.
     */
    fun setUserName(name: String){
        userName.text = name
    }

    /** The student home's names for setFabHidden and setUserName. */
    fun setProfileFlag(hidden: Boolean) = setFabHidden(hidden)

    fun setProfileValue(name: String) = setUserName(name)
}
