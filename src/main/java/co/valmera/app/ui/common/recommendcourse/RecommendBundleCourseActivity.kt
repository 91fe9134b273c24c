/*
 * Runs a checkout screen for one course: it shows the chosen course, lets the user pick further
 * courses from a list, creates an order through the injected presenter and hands that order to
 * CommonOnlinePayActivity. Input arrives as intent extras, the course overview among them as JSON,
 * and presenter results return through the RecommendCourseView callbacks, which fill the course
 * list, price list and buy button. The buy button and the state picker both call createOrder;
 * showOrderStatus then runs proceedToPay, which may first prompt for a state. The payment result
 * returns to onActivityResult, which completes the payment through the presenter or closes the
 * screen.
 */
package co.valmera.app.ui.common.recommendcourse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewCourseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverviewCourseDetailModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.recommendcourse.adapter.CourseSelectionAdapter
import co.valmera.app.ui.common.recommendcourse.adapter.PriceListAdapter
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.StatePickerAdapter
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R
import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.acitvity_recommend_bundle_course.*
import javax.inject.Inject

class RecommendBundleCourseActivity : BaseActivity(), CourseSelectionAdapter.CourseSelectionListener, RecommendCourseView {

    @Inject
    lateinit var presenter: RecommendBundlePresenter<RecommendCourseView>
    /**
     * Read from the intent with a default of 0, so after readIntentExtras it is never null and
     * toString gives "0" when the extra is missing.
     */
    private var courseId: Int? = null
    /**
     * Starts from the intent and is replaced by showOrderStatus; onActivityResult asserts it is
     * non-null before completing the payment.
     */
    private var orderId: String? = null
    private var overviewModel: OverViewCourseModel? = null
    /**
     * Set by showOverviewStates or by the state picker; proceedToPay and onActivityResult read its
     * name when the intent gave no state.
     */
    private var selectedState: States? = null
    private var setAsDefault = false
    private var courseDetail: OverviewCourseDetailModel? = null
    private var courseAdapter: CourseSelectionAdapter? = null
    /**
     * Integer flag passed unchanged to createOrder, the payment screen and completePayment; it is
     * 0 when the extra is absent.
     */
    private var isCouponApplied: Int = 0
    private var priceAdapter: PriceListAdapter? = null
    /**
     * Filled from the submit-button value in the coupon response; the payment intent sends 0 while
     * it is still null.
     */
    private var amount: Long? = null
    private var couponCode: String? = null
    private var redemptionId: String? = null
    private var stateSheet: BottomSheetDialog? = null
    /**
     * State name from the intent; when it is not blank it skips the state prompt and wins over
     * selectedState in onActivityResult.
     */
    private var stateName = ""

    /**
     * Order matters: extras are read before the selected-course card uses courseDetail, the
     * presenter is attached before any fetch, and the adapters exist before the fetches whose
     * callbacks fill them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitvity_recommend_bundle_course)
        readIntentExtras()
        initPresenter()
        setupRecyclerViews()
        presenter.fetchBundleData()
        setupStatePicker()
        setupBuyButton()
        // Both requests send the course id as text, so a missing extra sends "0"; the null means
        // no extra courses are selected yet.
        presenter.fetchCourseOverview(courseId.toString())
        presenter.fetchRecommendedCourses(courseId.toString(), null)
    }

    override fun showBundles(bundleDataModel: BaseBundleModel) {
        updateBundleAdapter(bundleDataModel)
    }

    private fun updateBundleAdapter(model: BaseBundleModel) {
        courseAdapter?.setBundleData(model)
    }

    private fun setupBuyButton() {
        // Orders the main course plus the adapter's selections; the set drops duplicates, so
        // course 12 with selections {12, 40} sends {12, 40}.
        btn_bottom.setOnClickListener {
            val s1 = mutableSetOf<Int?>()
            s1.add(courseId)
            courseAdapter?.getSelectedCourses()?.let { s1.addAll(it) }
            presenter.createOrder(s1.toHashSet(), orderId, redemptionId, amount, couponCode, isCouponApplied)
        }

    }

    /**
     * Fills the fixed card at the top from the overview parsed in readIntentExtras, hiding several
     * views when their data calls for it.
     */
    private fun setupSelectedCourseSection(){
        ll_subheading.visibility = View.GONE
        sectionItem?.findViewById<TextView>(R.id.textView)?.text = "SELECTED COURSE"
        sectionItem?.findViewById<TextView>(R.id.tvEmblem)?.visibility = View.GONE
        selectedCourse.apply {
            findViewById<TextView>(R.id.heading)?.apply { text = getCourseDetail()?.name }
            findViewById<TextView>(R.id.tv_subheading)?.apply { text = getCourseDetail()?.description }
            findViewById<TextView>(R.id.tv_emblem_text)?.apply { text = getCourseDetail()?.label?.text }
            // Text is the rupee symbol string, a space, the course price and "/-", so a price of
            // 499 shows the symbol followed by " 499/-".
            findViewById<TextView>(R.id.tv_price_text)?.apply { text = "${getString(R.string.rupee_symbol)} ${getOverviewModel()?.priceDetails?.coursePrice}/-" }
            // A total of -1 hides the struck-through price; any other value, null included, is
            // written as text.
            if (getOverviewModel()?.priceDetails?.totalAmount == -1L) {
                findViewById<TextView>(R.id.tv_striked_price_text)?.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_striked_price_text)?.apply { text = getOverviewModel()?.priceDetails?.totalAmount.toString() }
            }
            // Only a discount of exactly 0 hides the percentage; a null discount or detail takes
            // the else branch.
            if (courseDetail?.discount == (0.0).toFloat()) {
                findViewById<TextView>(R.id.tv_off_percent_text).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_off_percent_text)?.apply { text = courseDetail?.discount.toString() }
            }
            if (courseDetail?.tag != null) {
                findViewById<TextView>(R.id.tv_left_label)?.apply { text = courseDetail?.tag?.text }
            } else {
                // INVISIBLE keeps the triangle's space in the layout, unlike the GONE used for the
                // other hidden views on this card.
                findViewById<ImageView>(R.id.iv_left_label_triangle).visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.tv_course_cart_status).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_course_cart_status).visibility = View.GONE
        }

        ImageUtils2.loadImage(selectedCourse.findViewById<RoundedImageView>(R.id.img_Thumbnail),
                courseDetail?.thumbnail,
                R.drawable.course_placeholder)
        ImageUtils2.loadImage(selectedCourse?.findViewById<ImageView>(R.id.img_subheading_icon),
                courseDetail?.label?.iconUrl,
                R.drawable.course_placeholder)
    }
    /**
     * Sets up the toolbar, the selected-course card and two vertical lists; the course adapter
     * gets this activity as its selection listener together with the parsed overview.
     */
    private fun setupRecyclerViews() {
        setupToolbar()
        setupSelectedCourseSection()
        rv_courseList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        courseAdapter = CourseSelectionAdapter(this@RecommendBundleCourseActivity, overviewModel)
        rv_courseList.adapter = courseAdapter
        rv_priceList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        priceAdapter = PriceListAdapter()
        rv_priceList.adapter = priceAdapter
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Purchase Course"
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and is handled like the back action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    /**
     * Injection has to come first, because presenter is a lateinit field filled by the activity
     * component.
     */
    private fun initPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * Missing integer extras become 0 and a missing state becomes an empty string; Gson returns
     * null for a null JSON string, which leaves overviewModel and courseDetail null.
     */
    private fun readIntentExtras() {
        courseId = intent.getIntExtra("COURSE_ID", 0)
        orderId = intent.getStringExtra("ORDER_ID")
        isCouponApplied = intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0)
        redemptionId = intent.getStringExtra("PARAM_REDEMPTION_ID")
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        stateName = intent.getStringExtra("PARAM_STATE") ?: ""
        overviewModel = Gson().fromJson<OverViewCourseModel>(
                intent.getStringExtra("COURSE_OVERVIEW_MODEL"),
                CourseOverviewTypeToken().type)
        courseDetail = overviewModel?.details
    }

    override val baseConfig: BaseViewModel?
        get() = null

    /**
     * With no bundles the list is emptied and the flow goes straight to payment, using whatever
     * orderId came from the intent.
     */
    override fun showNoBundles() {
        courseAdapter?.clearBundles()
        proceedToPay()
    }

    /**
     * Only the first coupon's price details fill the price list; the submit-button label supplies
     * both the buy button text and the amount later sent with the order and payment.
     */
    override fun showCoupons(model: CourseCouponsModel?) {
        model?.data?.couponsList?.firstOrNull()?.priceDetails?.let {
            priceAdapter?.setPriceDetails(it)
        }
        model?.data?.label?.submitButton?.run {
            btn_bottom.text = text
            amount = value
        }

    }

    override fun showOverviewStates(states: States?) {
        selectedState = states
    }

    /**
     * Each change in the checked courses asks for recommendations again, passing the full current
     * selection.
     */
    override fun onCourseSelectionChanged(selectedCourses: HashSet<Int>) {
        presenter.fetchRecommendedCourses(courseId.toString(), selectedCourses)
    }

    /**
     * Reports RESULT_OK to the screen that started this one and closes it.
     */
    override fun showPurchaseSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Keeps the order id from createOrder so the payment screen and completePayment use it.
     */
    override fun showOrderStatus(orderId: String?, response: String) {
        this.orderId = orderId
        proceedToPay()
    }

    private fun proceedToPay() {

        // The prompt appears only when a state object exists whose name is empty and the intent
        // gave no state; a null selectedState goes straight to payment.
        if (selectedState?.name == "" && stateName.trim().isBlank())
            showNoStateSheet()

        else {
            //analytic event
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Bundling buy click"
                map["couponCode"] = couponCode.toString()
                AnalyticsHelper2.logEvent(this, map)
            } catch (e: Exception) {

            }

            // Request code 6009 is matched again in onActivityResult; a null amount is sent as 0.
            startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", amount ?: 0L)
                    .putExtra("PARAM_ID", orderId)
                    .putExtra("PARAM_ID_LABEL", "orderId")
                    .putExtra("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COURSE_ID", courseId.toString())
                    .putExtra("PARAM_COURSE_NAME", overviewModel?.details?.name)
                    .putExtra("PARAM_STATE", selectedState?.name), 6009)
        }
    }

    /**
     * Without states in the overview no sheet appears, so proceedToPay ends with nothing shown.
     */
    private fun showNoStateSheet() {
        if (null != overviewModel?.states) {
            val bottomSheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
            val dialog = BottomSheetDialog(this)
            // Choosing to select a state closes this prompt before opening the picker built in
            // setupStatePicker.
            bottomSheetView.findViewById<TextView>(R.id.tv_select_state).setOnClickListener {
                dialog.dismiss()
                showStateSheet()
            }
            dialog.setContentView(bottomSheetView)
            dialog.show()
        }
    }

    /**
     * Does nothing when setupStatePicker built no sheet because the overview had no states.
     */
    private fun showStateSheet() {
        stateSheet?.show()
    }

    /**
     * Builds the state sheet once during onCreate and only shows it later through showStateSheet;
     * the adapter's callback writes straight into selectedState.
     */
    private fun setupStatePicker() {
        overviewModel?.states?.let { states ->
            val bottomSheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
            stateSheet = BottomSheetDialog(this)
            val rvCountries = bottomSheetView.findViewById<RecyclerView>(R.id.rv_country)
            val ivClose = bottomSheetView.findViewById<ImageView>(R.id.iv_close)
            val btnBottom = bottomSheetView.findViewById<Button>(R.id.btn_bottom)
            val checkBox = bottomSheetView.findViewById<CheckBox>(R.id.cb_set_def)
            val adapter = StatePickerAdapter(states, states, getSelectedState()!!, object : StatePickerAdapter.OnStateSelectedListener {
                override fun onStateSelected(countryResponse: States) {
                    setSelectedState(countryResponse)
                }
            })

            checkBox.setOnCheckedChangeListener { _, isChecked -> setAsDefault = isChecked }
            btnBottom.setOnClickListener {
                // An empty name stops the order with a toast and closes the sheet; otherwise the
                // order is requested again with the current selections.
                if (getSelectedState()?.name == "") {
                    showToast("Select your state")
                    stateSheet?.dismiss()
                } else {
                    setAsDefault = checkBox.isChecked
                    submitBundle()
                    stateSheet?.dismiss()
                }
            }

            rvCountries.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            rvCountries.adapter = adapter
            ivClose.setOnClickListener {
                stateSheet?.dismiss()
            }
            stateSheet?.setContentView(bottomSheetView)
        }
    }

    /**
     * Repeats the buy button's order request, so the following showOrderStatus call re-enters
     * proceedToPay with the state now chosen.
     */
    private fun submitBundle() {
        val s1 = mutableSetOf<Int?>()
        s1.add(courseId)
        courseAdapter?.getSelectedCourses()?.let { s1.addAll(it) }
        presenter.createOrder(s1.toHashSet(), orderId, redemptionId, amount, couponCode, isCouponApplied)
    }

    fun getOverviewModel() = overviewModel

    fun getSelectedState() = selectedState

    fun setSelectedState(states: States?) {
        selectedState = states
    }

    fun getCourseDetail() = courseDetail

    /**
     * A null data intent yields no paid amount, so the screen simply finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val paidAmount = data?.getLongExtra("PARAM_AMOUNT", 0L)
        paidAmount?.let {
            // The intent's state is used when it is not blank; otherwise the picked state's name
            // is used.
            val state = stateName.takeIf { it.isNotBlank() } ?: selectedState?.name
            when {
                // Only a successful result for request 6009 completes the payment, using the
                // stored orderId and the returned payment id extra; any other combination closes
                // the screen.
                requestCode == 6009 && resultCode == Activity.RESULT_OK -> {
                    presenter.completePayment(orderId!!, data!!.getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID)!!, paidAmount, state, isCouponApplied, redemptionId, couponCode)
                }
                else -> {
                    finish()
                }
            }
        } ?: finish()
    }

    companion object
}
