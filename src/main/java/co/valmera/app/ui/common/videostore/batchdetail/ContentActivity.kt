/*
 * Hosts a content fragment for either a course folder or a single content item and runs the
 * purchase flow for that course. onCreate picks the entry mode from a view-intent URI or from
 * intent extras, shows the matching fragment, asks the presenter for the course overview and, for
 * students only, for coupons. showOverview and showCoupons store the state list, the
 * recommended-courses flag and the coupon fields that later payment calls read. A purchase goes
 * from startPayment or the state picker to generateOrder, then from onOrderCreated to
 * launchPayment. The pay screen's result triggers verifyPayment and clears the order and coupon
 * fields.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment
import co.valmera.app.ui.common.videostore.batchdetail.overview.StatePickerAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import javax.inject.Inject

/**
 * Acts as the fragment's listener and as the presenter's view; every field below is filled from
 * the intent or from presenter and fragment callbacks.
 */
class ContentActivity : BaseActivity(), ContentFragment.ContentFragmentListener, BatchDetailView {
    /**
     * Price passed to generateOrder and to the pay screen; the view-intent path sets it to -1
     * until onTitleUpdated or onContentLoaded supplies a value.
     */
    private var amount: Long = 0
    private var folderId: Int? = null
    private var isFreeContent: Int? = null
    /**
     * True only when the detail-view extras were present; closeActivity finishes the screen only
     * in that mode.
     */
    private var isDetailView: Boolean? = false
    private var contentModel: ContentBaseModel? = null

    @Inject
    lateinit var presenter: ContentPresenter<BatchDetailView>

    /**
     * Built by showStatePicker and shown only by showBottomSheet, so showBottomSheet does nothing
     * until an overview with a state list has arrived.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var courseId: Int? = null
    /**
     * Null until onOrderCreated runs; sent back into generateOrder on later attempts and cleared
     * after a successful payment result.
     */
    private var orderId: String? = null
    /**
     * 1 only when showCoupons received both a code and a redemption id, otherwise 0.
     */
    private var couponApplied: Int = 0

    private var couponCode: String? = null
    private var redemptionId: String? = null
    /**
     * Starts as a default States object and is replaced by showOverview and by each tap in the
     * state picker.
     */
    private var selectedState: GetOverviewModel.States = GetOverviewModel.States()
    /**
     * Read in onActivityResult as the auto-renewal flag for verifyPayment.
     */
    private var defaultSelected: Boolean = false
    /**
     * Checked first in launchPayment, so when true the recommended-course screen opens instead of
     * the pay screen.
     */
    private var showRecommendedCourses = false
    private var overviewModel: GetOverviewModel.OverViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setupToolbar()
        // The presenter must be injected and attached here, before any branch below calls it.
        setupPresenter()
        // Three entry modes: a view intent with a URI, extras for a single content item, or extras
        // for a folder.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                val intentData: Uri = intent.data!!
                // Deep link: folder id and course id are the third and fourth path segments
                val params = intentData.pathSegments
                // Needs at least four segments; a shorter path leaves the frame empty and loads
                // nothing, and a non-numeric segment is caught below and only logged.
                if (params.size > 3) {
                    folderId = params[2].toInt()
                    courseId = params[3].toInt()
                    amount = -1
                    supportActionBar?.title = ""
                    showFolderFragment(folderId!!, courseId!!,-1)
                    presenter.loadOverview(courseId!!,false)
                    if (presenter.isStudent())
                        presenter.fetchCoupons(courseId!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // All four extras must be present; if any is missing, the folder check below runs
            // instead.
            if (intent.hasExtra("PARAM_IS_DETAIL_VIEW") && intent.hasExtra(
                    "PARAM_COURSE_ID"
                ) && intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_CONTENT_MODEL")
            ) {
                amount = intent.getLongExtra("PARAM_AMOUNT", 0)
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                isDetailView = intent.getBooleanExtra("PARAM_IS_DETAIL_VIEW", false)
                contentModel = intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel?
                presenter.loadOverview(courseId!!,false)
                if (presenter.isStudent())
                    presenter.fetchCoupons(courseId!!)
                showContentFragment(courseId!!, contentModel!!)
                supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
            } else if (intent.hasExtra("PARAM_FOLDER_ID") && intent.hasExtra(
                    "PARAM_AMOUNT"
                ) && intent.hasExtra("PARAM_COURSE_ID")
            ) {
                amount = intent.getLongExtra("PARAM_AMOUNT", 0)
                folderId = intent.getIntExtra("PARAM_FOLDER_ID", -1)
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                // This extra is optional, so a folder opened without it is passed -1.
                isFreeContent = intent.getIntExtra("PARAM_IS_FREE_CONTENT", -1)
                showFolderFragment(folderId!!, courseId!!,isFreeContent ?: -1)
                supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
                presenter.loadOverview(courseId!!,false)
                if (presenter.isStudent())
                    presenter.fetchCoupons(courseId!!)
            } else {
                showToast("Error loading, try again!!")
                finish()
            }
        }
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(co.valmera.app.R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(co.valmera.app.R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each call replaces the frame and adds a back-stack entry, so onBackPressed sees a count of 1
     * only while the first fragment is showing.
     */
    private fun showFolderFragment(folderId: Int, courseId: Int,isFreeContent : Int) {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )
            .replace(
                R.id.frame_layout,
                ContentFragment.newFolderInstance(folderId, courseId,isFreeContent),
                "ContentFragment"
            )
            .addToBackStack("ContentFragment")
            .commit()
    }

    /**
     * In folder and view-intent modes the fragment's request is ignored.
     */
    override fun closeActivity() {
        if (isDetailView == true) {
            finish()
        }
    }

    private fun showContentFragment(id: Int, contentModel: ContentBaseModel) {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )
            .replace(
                R.id.frame_layout,
                ContentFragment.newInstance(id, contentModel),
                "ContentFragment"
            )
            .addToBackStack("ContentFragment")
            .commit()
    }

    override fun onAnalyticsEvent(eventName: String, isReverseAttribute: Boolean) {}

    /**
     * A folder opened from the fragment updates the title and amount, then pushes a new folder
     * fragment with the free-content flag at -1.
     */
    override fun onTitleUpdated(folderId: Int, amount: Long, courseId: Int, title: String) {
        supportActionBar!!.title = title
        this.amount = amount
        showFolderFragment(folderId, courseId,-1)
    }

    /**
     * Pushes the chosen content item the same way a folder is pushed, updating the title and
     * amount first.
     */
    override fun onContentLoaded(id: Int, contentModel: ContentBaseModel?, amount: Long, title: String) {
        supportActionBar!!.title = title
        this.amount = amount
        showContentFragment(id, contentModel!!)
    }

    /**
     * Also reached when the recommended-course screen returns RESULT_OK under request 3842.
     */
    override fun onPurchaseComplete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getAmount() = amount

    /**
     * Returns the same value as getAmount, typed as nullable.
     */
    override fun getAmountValue(): Long? = amount

    override fun createDelegate(): BaseViewModel? = null

    /**
     * Expands the picker sheet to full height as soon as it is shown.
     */
    fun showBottomSheet() {
        bottomSheetDialog?.setOnShowListener { dialog ->
            val dialogs = dialog as BottomSheetDialog
            val layout = dialogs.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = layout?.let { BottomSheetBehavior.from(it) }
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        bottomSheetDialog?.show()
    }

    /**
     * Sends the current coupon fields and any earlier order id; with no course id, only a toast is
     * shown.
     */
    override fun startPayment() {
        courseId?.let {
            presenter.generateOrder(
                it, redemptionId,
                amount, couponCode, couponApplied, orderId
            )
        } ?: showToast("Something went wrong")
    }

    /**
     * Stores the id so that launchPayment and later generateOrder calls use it.
     */
    override fun onOrderCreated(orderId: String?) {
        this.orderId = orderId
        launchPayment()
    }

    /**
     * Priority: the recommended-courses flag first, then a state with a name goes to the pay
     * screen, otherwise the no-state sheet is shown. Request codes 3842 and 6009 are matched in
     * onActivityResult.
     */
    private fun launchPayment() {
        if(showRecommendedCourses) {
            startActivityForResult(
                Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", Gson().toJson(overviewModel?.overViewCourseModel)), 3842
            )
        }else if (selectedState.name != "") {
            AppConstants.logEvent(this, "Buy now click student")
            startActivityForResult(
                Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", amount)
                    .putExtra("PARAM_ID", orderId)
                    .putExtra("PARAM_ID_LABEL", "orderId")
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COURSE_ID", courseId.toString())
                    .putExtra("PARAM_COURSE_NAME", overviewModel?.overViewCourseModel?.details?.name)
                    .putExtra("PARAM_STATE", selectedState.name), 6009
            )
        } else {
            showNoStateDialog()
        }
    }

    /**
     * Builds the sheet and stores it in bottomSheetDialog without showing it. The adapter's
     * listener writes the pick at once, so closing the sheet still keeps the chosen state.
     */
    fun showStatePicker(list: ArrayList<GetOverviewModel.States>) {
        val view: View = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        bottomSheetDialog = BottomSheetDialog(
            this
        )

        val rvCountry: RecyclerView = view.findViewById(R.id.rv_country)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        val btnBottom: Button = view.findViewById(R.id.btn_bottom)
        val cbSetDefault: CheckBox = view.findViewById(R.id.cb_set_def)

        val adapter = StatePickerAdapter(list, list, selectedState, object : StatePickerAdapter.OnStateSelectedListener {
            override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                this@ContentActivity.selectedState = countryResponse
            }
        })
        // The checkbox is mirrored into defaultSelected, and its value is read again when the
        // button is pressed.
        cbSetDefault.setOnCheckedChangeListener { _, isChecked -> defaultSelected = isChecked }
        // With a state chosen, this requests an order the same way startPayment does; both
        // branches close the sheet.
        btnBottom.setOnClickListener {
            if (selectedState.name != "") {
                defaultSelected = cbSetDefault.isChecked
                courseId?.let {
                    presenter.generateOrder(
                        it, redemptionId,
                        amount, couponCode, couponApplied, orderId
                    )
                } ?: showToast("Something went wrong")
                bottomSheetDialog?.let {
                    bottomSheetDialog?.dismiss()
                }
            } else {
                showToast("Select your state")
                bottomSheetDialog?.let {
                    bottomSheetDialog?.dismiss()
                }
            }
        }
        rvCountry.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCountry.adapter = adapter
        ivClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(view)
    }

    /**
     * Each overview that carries a state list rebuilds the picker and replaces any earlier dialog.
     */
    override fun showOverview(overviewModel: GetOverviewModel.OverViewModel?, selectedState: GetOverviewModel.States) {
        this.selectedState=selectedState
        this.overviewModel = overviewModel
        overviewModel?.overViewCourseModel?.states?.let {
            showStatePicker(it)
        }
        // The flag changes only for a preview with a positive payable amount, otherwise it keeps
        // its previous value. Example: isPreview YES, totalPayableAmount 500 and
        // isRecommendedCourseAvailable 1 set it to true; with 0 it becomes false.
        if (overviewModel != null && overviewModel.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.YES.value && overviewModel.overViewCourseModel!!.priceDetails!!.totalPayableAmount > 0){
            showRecommendedCourses = overviewModel.overViewCourseModel?.metadata?.isRecommendedCourseAvailable == 1
        }
    }

    /**
     * A null model or null data leaves the coupon fields unchanged.
     */
    override fun showCoupons(model: CourseCouponsModel?) {
        model?.data?.let { data ->
            val label = data.label
            couponCode = label?.text
            redemptionId = label?.redeemId
            // Both values are needed. A code with a null redeemId gives couponApplied 0, and both
            // fields are blanked.
            if (redemptionId != null && couponCode != null) {
                couponApplied = 1
            }else{
                couponApplied = 0
                redemptionId = ""
                couponCode = ""
            }
        }
    }

    /**
     * Uses its own local dialog. Tapping the select-state text closes it and opens the stored
     * state picker through showBottomSheet.
     */
    fun showNoStateDialog() {
        val view: View = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
        val bottomSheetDialog = BottomSheetDialog(
            this
        )
        val tvSelectState = view.findViewById<TextView>(R.id.tv_select_state)
        bottomSheetDialog.setOnShowListener { dialog ->
            val dialogs = dialog as BottomSheetDialog
            val layout = dialogs.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = layout?.let { BottomSheetBehavior.from(it) }
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        tvSelectState.setOnClickListener {
            bottomSheetDialog.dismiss()
            showBottomSheet()
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    /**
     * A successful result under request 6009 verifies the payment using the pay screen's ids and
     * amount, the auto-renew flag, the state and the coupon fields. The fields are reset
     * afterwards so the next purchase starts a new order with no coupon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {
            val keyAutoRenewal = isDefaultSelected()
            val state = getSelectedState()
            courseId?.let {
                presenter.verifyPayment(
                    data!!.getStringExtra("PARAM_ID")!!, data.getStringExtra("PARAM_RAZORPAY_ID")!!,
                    data.getLongExtra("PARAM_AMOUNT", 0L), keyAutoRenewal, state.name, state.key,
                    couponApplied, redemptionId, couponCode
                )
                // This reset runs only inside courseId?.let, so with no course id the old order
                // and coupon values stay.
                orderId = null
                redemptionId = null
                couponCode = null
                couponApplied = 0
                showRecommendedCourses = false
            }
        }else if (requestCode == 3842 && resultCode == Activity.RESULT_OK) {
            onPurchaseComplete()
        }
    }

    /**
     * With one entry left, popping would leave an empty frame, so the screen closes instead. If
     * nothing lies below it in the task, it first opens OnlineBatchDetailActivity for the course.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 1) {
            if (isTaskRoot) {
                startActivity(Intent(this, OnlineBatchDetailActivity::class.java).apply {
                    putExtra("PARAM_COURSE_ID", courseId)
                })
                finish()
            } else {
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Read by onActivityResult when it builds the verifyPayment call.
     */
    fun isDefaultSelected() = defaultSelected

    fun getSelectedState() = selectedState
}
