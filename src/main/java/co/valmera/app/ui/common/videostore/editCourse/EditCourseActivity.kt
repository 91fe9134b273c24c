/*
 * Loads one course, lets the user edit it, checks the form and sends the changes. onCreate reads
 * the course id, injects the presenter and asks it for the overview. The presenter calls back into
 * showOverview, which fills the form and locks fields the user may not change. Pressing Done runs
 * a chain of checks: validateForm, then validateDiscount, then validateRestrictions, then
 * submitCourse. submitCourse builds a JSON body and either uploads a new cover before calling
 * presenter.updateCourse or calls it straight away. Listeners, pickers and activity results all
 * update the shared fields that this chain reads, such as effectivePrice, isPriceValid, dateMode,
 * maxDuration, the image paths and resellPermissions.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.MetaData
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.DatePickerDialogFragment
import co.valmera.app.ui.common.utils.TimePickerDialog
import co.valmera.app.ui.common.utils.UploadListener
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUploadTask
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import kotlinx.android.synthetic.main.activity_edit_course.*

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import javax.inject.Inject

/**
 * The presenter calls this activity back through showOverview, showCategories, showSubCategories,
 * showError and onCourseUpdated.
 */
class EditCourseActivity : BaseActivity(), EditCourseMvpView {

    /**
     * Filled by activityComponent injection in attachPresenter. Code that may run without
     * injection checks isInitialized first.
     */
    @Inject
    lateinit var presenter: EditCourseMvpPresenter<EditCourseMvpView>

    /**
     * Built once in setupImageBottomSheet and shown by the cover edit icon.
     */
    private var imageBottomSheet: BottomSheetDialog? = null
    /**
     * Holds the last date picked for a fixed expiry, so the date picker reopens on that date.
     */
    private var calendar: Calendar? = null
    /**
     * Created in onCreate on the thread running it. An upload error is posted through it so its UI
     * calls run on that thread.
     */
    private var handler: Handler? = null


    /**
     * Filled with the three validity units in setupDateSpinner. showOverview searches it by id to
     * restore a saved unit.
     */
    private val dateTypes = ArrayList<NameId>()


    /**
     * Recreated each time showSubCategoryEditor opens. Kept as a field so showCategoryExists can
     * dismiss it.
     */
    private var categoryBottomSheet: BottomSheetDialog? = null

    /**
     * Holds the course's selected category rows. validateForm and submitCourse read its categories
     * list.
     */
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Categories currently attached to the course, copied from the overview. It gets one
     * placeholder row when the overview has none.
     */
    private var categories = ArrayList<CategoryResponse>()
    /**
     * Every category the user can pick from, supplied by showCategories. It feeds the
     * single-choice sheet in showSubCategoryEditor.
     */
    private var categoryList = ArrayList<CategoryResponse>()
    /**
     * Sharing permissions. They are sent one by one as key/status pairs, searched for the "price"
     * label, and replaced by results from the permissions screen.
     */
    private var resellPermissions = ArrayList<ResellPermissionModel>()

    /**
     * Percent charged as internet charges on the discounted price. It stays 1 unless the overview
     * supplies priceDetails.handlingFactor.
     */
    private var handlingFactor = 1f
    /**
     * Remote cover URL. It is sent unchanged when no new image is picked, and is blank after the
     * user deletes the image.
     */
    private var imageUrl = ""
    /**
     * Path of a newly picked cover. When it is non-empty, submitCourse uploads the file before it
     * saves the course.
     */
    private var localImagePath = ""
    /**
     * Maximum watch duration in milliseconds. -1 means not set, and validateRestrictions rejects a
     * checked duration box while it is -1.
     */
    private var maxDuration = -1L
    /**
     * Last unit chosen in the spinner. The initial id of -1 matches none of the three real units.
     */
    private var selectedDateType = NameId("", -1)

    /**
     * -1 means no course id was passed in the intent.
     */
    private var courseId: Int? = -1
    /**
     * 1 means the user owns the course. Any other value hides the sharing section and disables the
     * restriction controls.
     */
    private var isOwn: Int? = -1
    /**
     * 1 means the user is reselling the course. This turns on the price breakup and makes the
     * category rows read-only.
     */
    private var isReselling: Int? = -1
    private var overViewModel: OverViewModel? = null
    /**
     * Final price a buyer pays, set by validateAndUpdatePrice. validateForm refuses to go on while
     * it is 0 or less.
     */
    private var effectivePrice = 0f
    /**
     * Changed only by updatePriceBreakup, which runs only for reselling courses. For other courses
     * it stays true, so validateDiscount never blocks on it.
     */
    private var isPriceValid = true

    // -1 none, 0 validity period, 1 fixed expiry date, 2 lifetime
    var dateMode = -1
    /**
     * Fraction of the discounted price owed to the owner. A resale priceShare of 30 gives 0.3, and
     * a missing share gives 0.
     */
    private var priceShareFactor = 0f

    companion object {
        /**
         * Builds the intent that opens this screen for one course. The id goes under the key that
         * onCreate reads back.
         */
        fun newIntent(context: Context, courseId: Int): Intent {
            val intent = Intent(context, EditCourseActivity::class.java)
            intent.putExtra("PARAM_COURSE_ID", courseId)
            return intent
        }
    }

    /**
     * A missing course id leaves the default -1 and triggers back navigation. The presenter must
     * be attached before initViews, because initViews asks it for the overview.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_course)
        calendar = Calendar.getInstance()
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        if (courseId == -1) {
            onBackPressed()
        }
        attachPresenter()
        initViews()
        handler = Handler()
    }

    /**
     * Injection must come before onAttach, because presenter is a lateinit property that only the
     * component sets.
     */
    private fun attachPresenter() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar_edit)
        supportActionBar?.setTitle(R.string.label_course_edit)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The toolbar's up arrow behaves the same as the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Requests the overview first; the form then fills whenever showOverview arrives. The category
     * adapter sends sub-category picks to request 1235, duplicate categories to a message, and row
     * edits to the category sheet.
     */
    private fun initViews() {
        setupImageBottomSheet()
        tv_select_date_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_gray, 0)
        if (this::presenter.isInitialized) {
            courseId?.let {
                presenter.getCourseOverview(it, false)
            }
        }

        categoryAdapter = CategoryAdapter(
            ArrayList(),
            object : CategoryAdapter.CategoryItemListener {
                // Passes the category id and row position to the selector. Its result under
                // request 1235 must return both values before onActivityResult will apply the
                // chosen sub-categories.
                override fun onSubCategoriesRequested(
                    catId: Int,
                    position: Int,
                    list: ArrayList<NameId>
                ) {
                    startActivityForResult(
                        MultiItemSelectActivity.newIntent(
                            this@EditCourseActivity,
                            list,
                            ArrayList(),
                            1,
                            catId,
                            position,
                            "Select Sub Categories"
                        ),
                        1235
                    )
                }

                override fun showCategoryExists(name: String) {
                    categoryBottomSheet?.dismiss()
                    showMessage(name + " is already a selected category.")
                }

                // Opens the single-choice sheet with the full categoryList. The pick replaces the
                // row at this position.
                override fun onCategoryEdit(position: Int) {
                    showSubCategoryEditor(categoryList, position)
                }
            })
        // Nested scrolling is off so the list scrolls together with the page around it instead of
        // on its own.
        rv_cat_sub.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_cat_sub.adapter = categoryAdapter
        rv_cat_sub.isNestedScrollingEnabled = false
        setupSectionHeaders()
        setupClickListeners()
        setupDateSpinner()
        setupToolbar()
    }

    /**
     * Numbers the four sections 1 to 4. showOverview renumbers restriction and sampling to 2 and 3
     * when it hides the sharing section.
     */
    private fun setupSectionHeaders() {
        ll_header_course_details.findViewById<TextView>(R.id.tv_section_no).text = "1"
        ll_header_course_details.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_details)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_no).text = "2"
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_sharing)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setText(R.string.label_edit_permission)
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.VISIBLE
        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "3"
        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_name).setText(R.string.label_course_video_restriction)
        ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "4"
        ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).setText(R.string.preview_course)
    }

    /**
     * Wires every form control. Several listeners clear dependent fields when an option is turned
     * off, so values from a hidden option are not sent.
     */
    private fun setupClickListeners() {
        iv_edit_course_cover.setOnClickListener {
            imageBottomSheet?.show()
        }
        // The duration picker opens only while both the restriction switch and the max-duration
        // box are checked.
        tv_max_views.setOnClickListener {
            if (sw_video_restriction.isChecked && cb_max_duration.isChecked) {
                showDurationPicker()
            }
        }
        // Opens the permissions screen only when permissions have loaded. Its result returns under
        // request 12323 and replaces resellPermissions.
        ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener {
            if (resellPermissions.isNotEmpty()) {
                startActivityForResult(
                    Intent(this, CourseResellPermissionsActivity::class.java)
                        .putParcelableArrayListExtra("PARAM_PERMISSIONS_LIST", resellPermissions)
                        .putExtra("PARAM_TYPE", 1)
                        .putExtra("PARAM_COURSE_ID", courseId as Serializable?)
                        .putExtra("PARAM_COURSE_NAME", overViewModel?.overViewCourseModel?.details?.name),
                    12323
                )
            }
        }
        // The text view only shows the chosen unit; tapping it opens the hidden spinner's
        // dropdown.
        tv_select_date_type.setOnClickListener {
            spinner_type_date.performClick()
        }
        // Switching who pays internet charges changes the effective price, so it is recomputed
        // right away.
        sw_internet_charges.setOnCheckedChangeListener { _, _ ->
            validateAndUpdatePrice()
        }
        // The three validity radios are kept mutually exclusive by hand. Unchecking the others
        // fires their listeners with false, which hides their panels.
        rb_validity.setOnCheckedChangeListener { _, b ->
            if (b) {
                dateMode = 0
                rb_expiry.isChecked = false
                rb_lifetime.isChecked = false
                ll_validity.visibility = View.VISIBLE
            } else ll_validity.visibility = View.GONE
        }
        rb_expiry.setOnCheckedChangeListener { _, b ->
            if (b) {
                dateMode = 1
                rb_validity.isChecked = false
                rb_lifetime.isChecked = false
                ll_expiry.visibility = View.VISIBLE
            } else ll_expiry.visibility = View.GONE
        }
        rb_lifetime.setOnCheckedChangeListener { _, b ->
            if (b) {
                dateMode = 2
                rb_validity.isChecked = false
                rb_expiry.isChecked = false
            }
        }
        // Unchecking sharing clears the minimum price and share fields, so submitCourse then sends
        // 0 for both.
        cb_global.setOnCheckedChangeListener { _, b ->
            if (b) {
                ll_course_global_value.visibility = View.VISIBLE
            } else {
                ll_course_global_value.visibility = View.GONE
                et_min_course_price.setText("")
                et_share_percent.setText("")
            }
        }
        // Turning restrictions off clears the view count and the duration label. submitCourse
        // sends -1 for both while the switch is off.
        sw_video_restriction.setOnCheckedChangeListener { _, b ->
            if (b) ll_video_restriction.visibility = View.VISIBLE else {
                ll_video_restriction.visibility = View.GONE
                tv_max_views.text = ""
                et_no_of_views.setText("")
            }
        }
        // The count field is editable only while its box is checked. Unchecking it empties the
        // field so an old count is not kept.
        cb_max_no_view.setOnCheckedChangeListener { _, b ->
            if (b) et_no_of_views.isEnabled = true
            else {
                et_no_of_views.isEnabled = false
                et_no_of_views.setText("")
            }
        }
        cb_max_duration.setOnCheckedChangeListener { _, b ->
            if (!b) tv_max_views.text = ""
        }
        // Each edit of price or discount recomputes the effective price at once.
        et_price.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                validateAndUpdatePrice()
            }
        })
        et_discount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                validateAndUpdatePrice()
            }
        })
        tv_date_expiry.setOnClickListener {
            onSelectDateClicked()
        }

        // Clicking the restriction header's edit label does nothing.
        ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_edit_permission).setOnClickListener {
        }
        // The analytics event is logged before validation, so it is recorded even when a check
        // stops the save.
        b_done.setOnClickListener {
            val eventMap = HashMap<String, String?>()
            eventMap["ACTION"] = "Edit course done"
            eventMap["courseId"] = "$courseId"
            eventMap["courseName"] =
                overViewModel?.overViewCourseModel?.details?.name.toString()
            AnalyticsHelper.logEvent(this, eventMap)
            validateForm()
        }
    }


    /**
     * Computes effectivePrice from price, discount and handlingFactor, and shows it with the
     * internet charges. For example, price 1000, discount 100 and factor 2 give a base of 900 and
     * charges of 18. The effective price is then 900 when the tutor handles fees, or 918
     * otherwise. An empty or zero price, or a discount that uses up the whole price, resets
     * effectivePrice to 0 and blanks the label.
     */
    private fun validateAndUpdatePrice() {

        if (et_price.text.isEmpty()) {
            effectivePrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text = (getString(R.string.label_internet_charges_info))
            return
        }
        val price = et_price.text.toString().toFloat()
        if (price <= 0f) {
            et_price.setError("Course price can't be 0", ErrorLogger.getDrawable(R.drawable.ic_error_red, this))
            effectivePrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text =
                (getString(R.string.label_internet_charges_info))
            return
        }
        val discount: Float =
            if (et_discount.text.toString().isNotEmpty()) et_discount.text.toString()
                .toFloat() else 0f
        // When the switch is on, the tutor absorbs the charges and the buyer pays only the
        // discounted price.
        val ifValmeraFeesHandled = sw_internet_charges.isChecked
        val basePriceAfterDiscount = price - discount
        if (basePriceAfterDiscount <= 0f) {
            et_discount.setError(
                "Discount must be less than Original Price",
                ErrorLogger.getDrawable(R.drawable.ic_error_red, this)
            )
            effectivePrice = 0f
            tv_effective_selling_price.text = ""
            tv_title_internet_charges_info.text =
                (getString(R.string.label_internet_charges_info))
            return
        }
        val internetCharges = basePriceAfterDiscount * handlingFactor / 100
        if (ifValmeraFeesHandled) effectivePrice = basePriceAfterDiscount
        else {
            effectivePrice = basePriceAfterDiscount + internetCharges
        }
        tv_effective_selling_price.text =
            String.format("%s%.2f", getString(R.string.rupee_symbol), effectivePrice)
        tv_title_internet_charges_info.text = String.format(
            (getString(R.string.label_internet_charges_info) + " (%s%.2f)"),
            getString(R.string.rupee_symbol),
            internetCharges
        )
        // Only reselling courses recompute the owner and reseller split, which also updates
        // isPriceValid.
        if (isReselling == 1) updatePriceBreakup(price, discount)
    }

    /**
     * First step of the save chain. Each failed check shows a toast and stops, and the date checks
     * depend on dateMode. The chain goes on only through validateDiscount.
     */
    private fun validateForm() {
        if (et_course_name.text.toString().length < 4) {
            showToast("Name cant be less than 4 character")
            return
        }
        if (et_course_description.text.toString().length <= 1) {
            showToast("Description can't be empty")
            return
        }
        // The placeholder row added in showOverview counts here. An unselected row is caught later
        // in submitCourse.
        if (categoryAdapter?.categories == null || categoryAdapter?.categories!!.size == 0) {
            showToast("Please select atleast one category")
            return
        }
        // effectivePrice comes from the last validateAndUpdatePrice run, so an invalid price or
        // discount already left it at 0.
        if (effectivePrice <= 0f || et_price.text.toString().isEmpty()) {
            effectivePrice = 0f
            tv_effective_selling_price.text = ""
            showToast("Please input correct price")
            return
        }
        when (dateMode) {
            // no validity option chosen
            -1 -> return
            0 -> {
                if (et_value.text.toString().isEmpty()) {
                    showToast("Please input a  date value")
                    return
                }
                if (et_value.text.toString().toInt() <= 0) {
                    showToast("Please select a correct date value")
                    return
                }
                validateDiscount()
            }
            1 -> {
                if (tv_date_expiry.text.toString().isEmpty()) {
                    showToast("Please select a expiry date")
                    return
                }
                validateDiscount()
            }
            else -> validateDiscount()
        }
    }

    /**
     * Recomputes the price first, so that isPriceValid matches the current fields for reselling
     * courses. Owners who share the course also get their minimum price and share checked.
     */
    private fun validateDiscount() {
        validateAndUpdatePrice()
        if (isPriceValid) {
            if (isOwn == 1 && cb_global.isChecked) {
                if (et_min_course_price.text.toString().isEmpty()) {
                    showToast("Minimum course price can't be Empty")
                    return
                }
                val price: Int = et_min_course_price.text.toString().toInt()
                if (et_share_percent.text.toString().isEmpty()) {
                    showToast("Minimum course share can't be Empty")
                    return
                }
                val share: Int = et_share_percent.text.toString().toInt()

                // status of the price permission
                var price_permission = 0
                // Only the first permission whose label is "price" in any case counts. With none
                // found, the permission is treated as off.
                for (permission in resellPermissions) {
                    if (permission.label?.toLowerCase() == "price") {
                        price_permission = permission.status
                        break
                    }
                }
                if (share > 100 || share <= 0) {
                    showToast("share percent should be between 1 to 100")
                    return
                }
                if (price <= 0) {
                    showToast("Minimum course price can't be 0")
                    return
                }

                // For example, with an effective price of 918, a minimum price of 1000 is rejected
                // while the price permission is off.
                if (price_permission == 0) {
                    //if price permission is off, then check if min course price is less than or equal to effective price of the course
                    if (price > effectivePrice) {
                        showToast("Minimum course price can 't be greater than the original effective price if Price Permission is off")
                        return
                    }
                }
            }
            validateRestrictions()
        } else if (isReselling == 1) {
            et_price.requestFocus()
        }
    }

    /**
     * With restrictions on, each checked box must hold a valid value, and at least one box must be
     * checked. For example, with both boxes unchecked, count stays 0 and nothing is submitted.
     */
    private fun validateRestrictions() {
        if (sw_video_restriction.isChecked) {
            var count = 0
            if (cb_max_no_view.isChecked) {
                if (et_no_of_views.text.isEmpty()) {
                    showToast("max number of view cant be empty")
                    return
                }

                if (et_no_of_views.text.toString().toInt() <= 0) {
                    showToast("max number of view cant be 0")
                    return
                }
                count += 1
            }

            if (cb_max_duration.isChecked) {
                if (maxDuration == -1L) {
                    showToast("Max duration can't be empty")
                    return
                }
                count += 1
            }
            if (count == 0) {
                showToast("Please Input the atleast one restriction")
            } else {
                submitCourse()
            }
        } else {
            submitCourse()
        }
    }

    /**
     * Builds the request body with three nested objects for categories, sharing permissions and
     * video restrictions. It then either uploads a new cover first or saves at once.
     */
    private fun submitCourse() {
        val body = JsonObject()
        val resellBody = JsonObject()
        val restrictionBody = JsonObject()
        val categoryMap = JsonObject()
        body.addProperty("courseId", courseId)
        body.addProperty("isWebVideoAllowed", if (sw_enable_web.isChecked) 1 else 0)
        body.addProperty("isShareable", if (cb_global.isChecked) 1 else 0)
        body.addProperty("isVideoRestricted", if (sw_video_restriction.isChecked) 1 else 0)
        body.addProperty("isTaxEnabled", if (sw_tax_details.isChecked) 1 else 0)
        body.addProperty("ifFeeHandledByTutor", if (sw_internet_charges.isChecked) 1 else 0)
        body.addProperty("name", et_course_name.text.toString().trim())
        body.addProperty("description", et_course_description.text.toString().trim())
        body.addProperty("isSamplingEnabled", if (sw_enable_sampling.isChecked) 1 else 0)
        // Each validity mode sends all of the date fields, with the unused ones set to 0 or blank.
        // Mode 0 sends the chosen spinner unit's id as dateType.
        when (dateMode) {
            0 -> {
                if (et_value.text.toString().isNotEmpty() && et_value.text.toString()
                        .toInt() > 0
                ) {
                    body.addProperty("dateValue", et_value.text.toString().toInt())
                    val spinnerObj = spinner_type_date.selectedItem as NameId
                    body.addProperty("dateType", spinnerObj.id)
                    body.addProperty("isExpiryFixed", 0)
                    body.addProperty("fixedExpiryDate", "")
                    body.addProperty("lifetime", 0)
                } else {
                    return
                }
            }
            1 -> {
                body.addProperty("isExpiryFixed", 1)
                body.addProperty("fixedExpiryDate", tv_date_expiry.text.toString())
                body.addProperty("dateValue", 0)
                body.addProperty("dateType ", 0)
                body.addProperty("lifetime", 0)
            }
            2 -> {
                body.addProperty("lifetime", 1)
                body.addProperty("dateValue", 0)
                body.addProperty("dateType ", 0)
                body.addProperty("isExpiryFixed", 0)
                body.addProperty("fixedExpiryDate", "")
            }
            else -> {
                return
            }
        }
        var discount = 0f
        val price = et_price.text.toString().toFloat()
        if (et_discount.text.toString().isNotEmpty()) et_discount.text.toString().toFloat().also {
            discount = it
        }
        if (et_price.text.toString().isNotEmpty()) {
            body.addProperty("price", price)
            body.addProperty("discount", discount)

            // Reads the reselling flag from the loaded overview instead of the isReselling field,
            // although showOverview sets both from the same value.
            if (overViewModel?.overViewCourseModel?.metadata?.isReselling == 1) {
                body.addProperty("isResellerUpdated", 1)
            }

            restrictionBody.addProperty(
                "updateExistingVideo",
                if (cb_update_existing.isChecked) 1 else 0
            )
            // -1 tells the server there is no view limit. It is sent whenever the box or the
            // switch is off.
            restrictionBody.addProperty(
                "maxCount",
                if (cb_max_no_view.isChecked && sw_video_restriction.isChecked && et_no_of_views.text.toString()
                        .isNotEmpty()
                ) et_no_of_views.text.toString().toInt() else -1
            )
            restrictionBody.addProperty(
                "maxDuration",
                if (cb_max_duration.isChecked && sw_video_restriction.isChecked) maxDuration else -1L
            )
            resellBody.addProperty(
                "minPrice",
                if (cb_global.isChecked && et_min_course_price.text.toString()
                        .isNotEmpty()
                ) et_min_course_price.text.toString().toInt() else 0
            )
            resellBody.addProperty(
                "priceShare",
                if (cb_global.isChecked && et_share_percent.text.toString()
                        .isNotEmpty()
                ) et_share_percent.text.toString().toInt() else 0
            )

            // Each permission becomes a property named by its key holding its status. A later
            // duplicate key overwrites an earlier one.
            for (permission in resellPermissions) {
                resellBody.addProperty(permission.key, permission.status)
            }
            val categories = categoryAdapter?.categories
            if (categories != null && !categories.isEmpty()) {
                // Maps each category's itemId to a JSON array of its sub-category ids. For
                // example, a row with itemId 7 and sub-categories 3 and 5 becomes "7": [3, 5]. A
                // row with a null subCat is left out of the map.
                for (cat in categories.withIndex()) {
                    val position = cat.index
                    // A row still at itemId -1 blocks the save and is reported by its 1-based
                    // position. For example, the second row gives "category 2".
                    if (cat.value.itemId.toInt() == -1) {
                        showToast("Please select the category " + (position + 1))
                        return
                    }
                    cat.value.subCat?.run {
                        val gson = Gson()
                        val subGrps = ArrayList<Int>()
                        cat.value.subCat?.forEach { element ->
                            subGrps.add(element.id)
                        }
                        val jsonTree = gson.toJsonTree(subGrps, object : TypeToken<List<Int>>() {}.type).asJsonArray
                        categoryMap.add(cat.value.itemId.toString(), jsonTree)
                    }
                }
            } else {
                showToast("Atleast one category is required")
                return
            }
            body.add("categoryMap", categoryMap)
            body.add("sharedPermissions", resellBody)
            body.add("videoRestrictions", restrictionBody)
            // A newly picked local file takes priority over the existing URL. uploadFile adds the
            // uploaded URL to the body before saving.
            if (localImagePath.length > 0) {
                uploadImage(localImagePath, body)
            } else {
                body.addProperty("imageUrl", imageUrl)
                if (this::presenter.isInitialized) {
                    presenter.updateCourse(body)
                }
            }
        } else {
            showToast("Price Can't be empty")
        }
    }

    /**
     * Opens the picker on the date in calendar. A pick updates that same calendar and shows it in
     * the course-edit date format, and submitCourse sends this text as fixedExpiryDate.
     */
    private fun onSelectDateClicked() {

        val dateFragment = DatePickerDialogFragment()
        val cal = calendar
        if (cal != null) {
            dateFragment.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                Calendar.DAY_OF_MONTH))
            dateFragment.setMaxDate(Calendar.getInstance().timeInMillis)

            dateFragment.setOnDateSetListener { year: Int, month: Int, dayOfMonth: Int ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                tv_date_expiry.text = DateUtils.formatDate(
                    calendar?.time,
                    resources.getString(R.string.date_format_course_edit)
                )
            }
        }
        dateFragment.show(supportFragmentManager, DatePickerDialogFragment.TAG)

    }

    /**
     * Opens at 0 hours 1 minute. The chosen time is stored in milliseconds, so 1 hour 30 minutes
     * gives 90 × 60000 = 5,400,000.
     */
    private fun showDurationPicker() {
        val timePickerDialog = TimePickerDialog()
        if (calendar != null) {
            timePickerDialog.setTime(0, 1, true)
            timePickerDialog.setOnTimeSetListener { hour: Int, minute: Int ->
                maxDuration = ((hour * 60 + minute) * 60_000).toLong()
                setMaxDurationText("$hour Hr :$minute Min")
            }
            timePickerDialog.show(supportFragmentManager, TimePickerDialog.TAG)
        }
    }

    /**
     * If the user has turned restrictions or the duration box off while the picker was open, the
     * picked value is dropped and maxDuration goes back to -1.
     */
    private fun setMaxDurationText(text: String?) {
        if (sw_video_restriction.isChecked && cb_max_duration.isChecked) tv_max_views.text = (text)
        else maxDuration = -1L
    }

    /**
     * The unit ids are 3 for years, 2 for months and 1 for days. showOverview matches them against
     * the saved expiryDateType, and submitCourse sends them as dateType.
     */
    private fun setupDateSpinner() {
        dateTypes.add(NameId("Year(s)", 3))
        dateTypes.add(NameId("Month(s)", 2))
        dateTypes.add(NameId("Day(s)", 1))
        val spinnerArrayAdapter: ArrayAdapter<NameId> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dateTypes)
        spinner_type_date.adapter = spinnerArrayAdapter
        spinner_type_date.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, id: Long) {
                selectedDateType = dateTypes[i]
                tv_select_date_type.text = (selectedDateType.itemName)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
        tv_select_date_type.text = (selectedDateType.itemName)
    }

    /**
     * Builds the cover image sheet with three options: upload, delete and cancel. The delete
     * option is visible only while a remote imageUrl exists, which is checked each time the sheet
     * is shown.
     */
    private fun setupImageBottomSheet() {
        imageBottomSheet = BottomSheetDialog(this)
        val sheetView = this.layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tvOption1 = sheetView.findViewById<TextView>(R.id.tv_option_1)
        val tvOption2 = sheetView.findViewById<TextView>(R.id.tv_option_2)
        val tvOption3 = sheetView.findViewById<TextView>(R.id.tv_cancel)
        tvOption1.text = getText(R.string.label_upload_image)
        tvOption1.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_upload_gray,
            0,
            0,
            0
        )
        tvOption1.visibility = View.VISIBLE

        tvOption1.setOnClickListener {
            imageBottomSheet?.dismiss()
            // The picker opens only when both storage and camera permissions are granted.
            // Otherwise both are requested under code 346.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(
                    Manifest.permission.CAMERA
                )
            ) openFilePicker()
            else {
                requestPermissions(
                    346,
                    *presenter.getPermissionEnums(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            }
        }

        tvOption2.text = getText(R.string.label_delete_image)
        tvOption2.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_chat_delete_new,
            0,
            0,
            0
        )
        tvOption2.visibility = View.VISIBLE
        // Clears both the local path and the remote URL, so the next save sends an empty imageUrl
        // and no upload.
        tvOption2.setOnClickListener {
            imageBottomSheet?.dismiss()
            localImagePath = ""
            imageUrl = ""
            iv_course_cover.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.course_placeholder
                )
            )
            showMessage(tvOption2.context.getString(R.string.image_removed_successfully))
            val text = getString(R.string.recommended_image_edit_course_msg)
            showInfoMessage(
                text,
                R.color.color_666666,
                R.drawable.ic_info,
                R.color.color_666666
            )
        }

        tvOption3.setOnClickListener {
            imageBottomSheet?.dismiss()
        }

        imageBottomSheet?.setOnShowListener {
            tvOption2.visibility = if (imageUrl.isEmpty()) View.GONE else View.VISIBLE
        }
        imageBottomSheet?.setContentView(sheetView)
    }

    /**
     * Shows a single-choice list of all categories. The picked id replaces the adapter row at
     * position, and an empty selection changes nothing.
     */
    private fun showSubCategoryEditor(categoryList: ArrayList<CategoryResponse>, position: Int) {
        val context = this
        categoryBottomSheet = BottomSheetDialog(context)
        val sheetView: View =
            this.layoutInflater.inflate(R.layout.layout_categories_bottom_sheet_list, null)
        val rvCategories: RecyclerView = sheetView.findViewById(R.id.rv_categories)
        val close: ImageView = sheetView.findViewById(R.id.close)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val selectSingleItemAdapterNew = SelectSingleItemAdapterNew(context, categoryList, false, object : SelectSingleItemAdapterNew.SelectionListener {
            override fun onSelectionChanged(selectedId: String?) {
                categoryBottomSheet?.dismiss()
                categoryList.forEach {
                    if (!selectedId.isNullOrEmpty() && it.id == selectedId.toInt())
                        categoryAdapter?.updateCategory(position, it)
                }
            }
        })
        rvCategories.layoutManager = layoutManager
        rvCategories.adapter = selectSingleItemAdapterNew
        close.setOnClickListener {
            categoryBottomSheet?.dismiss()
        }
        categoryBottomSheet?.setContentView(sheetView)
        categoryBottomSheet?.show()
    }

    /**
     * Limits the pick to one photo. The result comes back to onActivityResult under request code
     * 233.
     */
    private fun openFilePicker() {
        FilePickerBuilder.instance
            .setMaxCount(1)
            .setActivityTheme(R.style.FilePickerTheme)
            .enableCameraSupport(false)
            .sortDocumentsBy(SortingTypes.NAME)
            .pickPhoto(this)
    }

    /**
     * The progress indicator is shown before the size check and hidden again if the file is
     * rejected. A valid file goes on to uploadFile.
     */
    private fun uploadImage(path: String, jsonBody: JsonObject) {
        val file = File(path)

        showProgress()
        if (!FileUtils.isValidSize(file)) {
            hideProgress()
            showMessage("Profile Pic should be 1KB - 10MB")
        } else {
            uploadFile(file, jsonBody)
        }
    }

    /**
     * On success the uploaded URL goes into the body and the course is saved. On failure the
     * course is not saved and only an error message appears.
     */
    private fun uploadFile(file: File, jsonBody: JsonObject) {
        val uploadTask = FileUploadTask(file, presenter.getUploadToken())
        uploadTask.setUploadListener(object : UploadListener {
            override fun onProgress(progress: Long) {

            }

            override fun onSuccess(response: Attachment) {
                hideProgress()
                jsonBody.addProperty("imageUrl", response.url)
                presenter.updateCourse(jsonBody)
            }

            override fun onError(e: Exception) {
                handler?.post {
                    hideProgress()
                    showMessage("Error uploading picture")
                }
            }
        })
        uploadTask.execute()
    }

    /**
     * Fills the whole form from the overview and sets the ownership and reselling state that later
     * checks rely on. Setting the price and discount fields fires their text watchers before
     * handlingFactor is read. For that reason the final validateAndUpdatePrice call recomputes
     * with the loaded values.
     */
    override fun showOverview(model: OverViewModel?) {

        overViewModel = model
        isOwn = model?.overViewCourseModel?.metadata?.isOwn
        isReselling = model?.overViewCourseModel?.metadata?.isReselling

        // Converts the percentage share to a fraction. For example, 25 becomes 0.25.
        priceShareFactor = 0.01f * (model?.overViewCourseModel?.priceDetails?.resalePricing?.priceShare?.toFloat() ?: 0.0f)


        setPermissionsState(model?.overViewCourseModel?.metadata)

        if (isReselling == 1) tv_video_restriction_info.visibility = View.GONE
        else tv_video_restriction_info.visibility = View.VISIBLE


        // The image ratio is checked only once the bitmap has loaded, so the info message comes
        // after the picture.
        model?.overViewCourseModel?.details?.let {
            imageUrl = it.thumbnail.toString()
            Glide.with(this).asBitmap().apply(
                RequestOptions()
                    .placeholder(
                        ContextCompat.getDrawable(this, R.drawable.course_placeholder)
                    )
                    .error(ContextCompat.getDrawable(this, R.drawable.course_placeholder))
            ).load(imageUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    iv_course_cover.setImageBitmap(resource)
                    val imageRatio = (resource.width.toFloat()) / resource.height.toFloat()
                    checkImageRatio(imageRatio)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
            et_course_name.setText(it.name)
            et_course_description.setText(it.description)
        }

        model?.overViewCourseModel?.metadata?.let {
            et_price.setText(it.price.toString())
            et_discount.setText(it.discount.toString())
        }

        model?.overViewCourseModel?.priceDetails?.let { price ->
            price.handlingFactor?.let { h -> handlingFactor = h.toFloat() }
            if (price.ifFeeHandledByTutor == 1) sw_internet_charges.isChecked = true
        }

        // A course is lifetime, fixed-expiry or period-based, in that order of precedence.
        // Checking a radio also runs its listener, which sets dateMode and shows the matching
        // panel.
        model?.overViewCourseModel?.duration?.let {
            if (it.isLifetime == 1) rb_lifetime.isChecked = true
            else if (it.isExpiryFixed == 1) {
                rb_expiry.isChecked = true
                tv_date_expiry.text = (it.fixedExpiryDate)
            } else {
                rb_validity.isChecked = true
                val expiryDateValue: Int = it.expiryDateValue
                et_value.setText(expiryDateValue.toString())
                var position = 0
                // Finds the spinner entry whose id matches the saved unit. No match leaves the
                // spinner on its current item.
                for (type in dateTypes.withIndex()) {
                    if (type.value.id == it.expiryDateType) {
                        selectedDateType = type.value
                        tv_select_date_type.text = (type.value.name)
                        spinner_type_date.setSelection(position)
                        break
                    }
                    position++
                }
            }
        }
        model?.overViewCourseModel?.taxDetails?.let {
            if (it.ifInclude == 1) {
                sw_tax_details.isChecked = true
            }
        }

        // A count or duration of -1 means that restriction is unset, so its box stays unchecked.
        model?.overViewCourseModel?.videoRestrictionModel?.let {
            if (it.isWebVideoAllowed == 1) sw_enable_web.isChecked = true
            if (it.isVideoRestricted == 1) {
                sw_video_restriction.isChecked = true

                val count: Int = it.videoMaxCount
                if (count != -1) {
                    cb_max_no_view.isChecked = true
                    et_no_of_views.setText(count.toString())
                }

                val duration: Long = it.videoMaxDuration
                if (duration != -1L) {
                    cb_max_duration.isChecked = true
                    maxDuration = duration
                    tv_max_views.text =
                        DateUtils.formatDuration(duration)
                }
            }
        }

        // A course without sampling data has the sampling panel hidden completely.
        model?.overViewCourseModel?.samplingData?.run {
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_name).text = headerText
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_new_label).visibility =
                ViewUtils.toVisibility(ViewUtils.toBoolean(showNewIcon))
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).text = this.text
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isChecked =
                ViewUtils.toBoolean(isEnabled)
            ll_sampling_info.findViewById<SwitchCompat>(R.id.sw_enable_sampling).isEnabled =
                ViewUtils.toBoolean(isEditable)
            ll_sampling_info.findViewById<ImageView>(R.id.iv_info).visibility =
                ViewUtils.toVisibility(ViewUtils.toBoolean(showHint))
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).visibility =
                ViewUtils.toVisibility(ViewUtils.toBoolean(showHint))
            ll_sampling_info.findViewById<TextView>(R.id.tv_course_sampling_info).text = hintText
        } ?: kotlin.run {
            ll_sampling_info.visibility = View.GONE
        }

        // Non-owners lose the sharing section. The later sections are renumbered 2 and 3, and
        // every restriction control is disabled.
        if (isOwn != 1) {
            if (isReselling == 1) {
                ll_tax_details.visibility = View.GONE
                // When the reseller can edit the price, the breakup uses the course price.
                // Otherwise it uses the reseller minimum price with the course discount.
                model?.overViewCourseModel?.priceDetails?.let { priceDetails ->
                    if (model?.overViewCourseModel?.metadata?.isPriceEditable == 1) {
                        val price = priceDetails.coursePrice ?: 0f
                        val discount = priceDetails.discount ?: 0f
                        updatePriceBreakup(price, discount)
                    } else {
                        priceDetails.resalePricing?.resellerMinimumPrice?.toFloat()
                            ?.let { resellerMinPrice ->
                                try {
                                    updatePriceBreakup(
                                        resellerMinPrice,
                                        priceDetails.discount ?: 0f
                                    )
                                } catch (ex: Exception) {
                                    ErrorLogger.logError(ex)
                                }
                            }
                    }
                }

                ll_pricing_breakup.visibility = View.VISIBLE
            }
            ll_course_sharing.visibility = View.GONE
            ll_header_course_restriction.findViewById<TextView>(R.id.tv_section_no).text = "2"
            sw_enable_web.isEnabled = false
            sw_video_restriction.isEnabled = false
            cb_max_no_view.isEnabled = false
            et_no_of_views.isEnabled = false
            cb_max_duration.isEnabled = false
            cb_update_existing.visibility = View.GONE
            ll_header_course_sampling.findViewById<TextView>(R.id.tv_section_no).text = "3"
        } else {
            // Shared courses have the global box checked, which also shows the minimum price and
            // share fields.
            if (model?.overViewCourseModel?.metadata?.isShareable == 1) {
                cb_global.isChecked = true
                model?.overViewCourseModel?.priceDetails?.resalePricing?.let {
                    it.minPrice?.let { minPrice -> et_min_course_price.setText(minPrice) }
                    it.priceShare?.let { share -> et_share_percent.setText(share) }
                }
            }
            ll_pricing_breakup.visibility = View.GONE
        }
        // The adapter becomes read-only for reselling courses, so their categories cannot be
        // changed.
        model?.overViewCourseModel?.categories?.run {
            categories.clear()
            categories.addAll(this)
            categoryAdapter?.setCategories(categories)
            categoryAdapter?.setReadOnly(isReselling == 1)
        }
        // A course with no categories gets a single placeholder row, so the user has a row to fill
        // in.
        if (categories.isEmpty()) {
            val emptyCat = CategoryResponse()
            emptyCat.subCat = arrayListOf()
            emptyCat.name = "New Empty Category"
            emptyCat.id = -1
            categories.add(emptyCat)
            categoryAdapter?.setCategories(categories)
        }


        resellPermissions.clear()
        model?.overViewCourseModel?.createdBy?.sharedPermissions?.run { resellPermissions.addAll(this) }

        // The edit-permission label appears only when the metadata allows editing and at least one
        // permission exists. This replaces the always-visible state set in setupSectionHeaders.
        if ((model?.overViewCourseModel?.metadata?.canEditPermissions == 1) && resellPermissions.size > 0) {
            ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.VISIBLE
        } else {
            ll_header_course_sharing.findViewById<TextView>(R.id.tv_section_edit_permission).visibility = View.GONE
        }

        validateAndUpdatePrice()
    }

    private fun setPermissionsState(metaData: MetaData?) {
        // courses the user doesn't own keep only the fields the metadata marks as editable
        if (isOwn != 1) {
            // A null metadata object, or any flag value other than 0, leaves the field editable.
            et_course_name.isEnabled = !(metaData != null && metaData.isNameEditable == 0)
            et_course_description.isEnabled = !(metaData != null && metaData.isDescriptionEditable == 0)

            if (metaData != null && metaData.isImageEditable == 0) {
                iv_edit_course_cover.visibility = View.GONE
            } else {
                iv_edit_course_cover.visibility = View.VISIBLE
            }

            // One flag controls both price and discount.
            et_price.isEnabled = !(metaData != null && metaData.isPriceEditable == 0)
            et_discount.isEnabled = !(metaData != null && metaData.isPriceEditable == 0)
        }
    }

    /**
     * Returns RESULT_OK to the caller and closes the screen after a successful save.
     */
    override fun onCourseUpdated() {
        showToast("Course Details Updated")
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showError(s: String?) {
        showToast(s)
    }

    /**
     * Replaces the pickable categories with the presenter's list. A null list leaves it empty.
     */
    override fun showCategories(list: ArrayList<CategoryResponse>?) {
        categoryList.clear()
        list?.run { categoryList.addAll(this) }
    }

    /**
     * Opens the multi-select screen with nothing preselected. An empty or null list opens nothing.
     */
    override fun showSubCategories(list: ArrayList<CategoryResponse>?) {
        list?.run {
            if (this.isNotEmpty()) {
                startActivityForResult(
                    Intent(
                        this@EditCourseActivity,
                        MultiItemSelectActivity::class.java
                    )
                        .putParcelableArrayListExtra(
                            "param_selectable_list",
                            list
                        )
                        .putParcelableArrayListExtra(
                            "param_selected_items",
                            ArrayList()
                        ).putExtra("PARAM_TYPE", 1)
                        .putExtra("PARAM_TITLE", "Select Sub Categories"),
                    1235
                )
            }
        }
    }

    /**
     * Handles three results: a picked cover photo under 233, chosen sub-categories under 1235, and
     * edited permissions under 12323. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra(
                    "SELECTED_PHOTOS"
                ) != null
            ) {
                val filePaths = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                if (filePaths != null && !filePaths.isEmpty()) {
                    // Each path overwrites the last one, so only the final photo is kept. The
                    // picker allows a single photo.
                    for (path in filePaths) {
                        localImagePath = FileUtils.getFilePathFromUri(this, path.toString())
                    }
                    ImageUtils2.loadImage(iv_course_cover, localImagePath)

                    // With inJustDecodeBounds set, only the size is read and no pixels are
                    // decoded, which is enough to compute the ratio.
                    val bitmapOptions = BitmapFactory.Options()
                    bitmapOptions.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(File(localImagePath).absolutePath, bitmapOptions)
                    val imageRatio =
                        (bitmapOptions.outWidth.toFloat()) / bitmapOptions.outHeight.toFloat()
                    checkImageRatio(imageRatio)
                }
            }
        } else if (requestCode == 1235) {

            if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableArrayListExtra<NameId>(
                    "param_selected_items"
                ) != null
            ) {
                val list = data.getParcelableArrayListExtra<NameId>("param_selected_items")
                val id = data.getIntExtra("PARAM_CAT_ID", -1)
                val pos = data.getIntExtra("PARAM_POS", -1)
                // Both the category id and the row position must come back. Without them the
                // selection is dropped.
                if (id != -1 && pos != -1) {
                    categoryAdapter?.setSubCategories(
                        pos,
                        list as ArrayList<NameId>
                    )
                }
            }

        } else if (requestCode == 12323) {
            if ((resultCode == Activity.RESULT_OK) && data != null) {
                data.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")
                    ?.run {
                        // An empty returned list leaves the current permissions unchanged.
                        if (this.isNotEmpty()) {
                            resellPermissions.clear()
                            resellPermissions.addAll(this)
                        }
                    }
            }
        }
    }

    /**
     * Compares the ratio rounded to two decimals against 1.33. For example, 1200×900 gives 1.3333,
     * which passes, while 1600×900 gives 1.78, which shows the warning.
     */
    private fun checkImageRatio(imageRatio: Float) {
        if (String.format("%.2f", imageRatio) == "1.33") {
            val text = getString(R.string.image_fits_perfectly_course_msg)
            showInfoMessage(
                text,
                R.color.green_text,
                R.drawable.ic_check_circle,
                R.color.green_approved
            )
        } else {
            val text = getString(R.string.image_not_good_course_msg)
            showInfoMessage(
                text,
                R.color.yellow_warning_text,
                R.drawable.ic_alert_dialog,
                R.color.yellow_warning
            )
        }
    }

    private fun showInfoMessage(message: String?, textColor: Int, iconRes: Int, iconTint: Int) {
        tv_course_info.text = message
        tv_course_info.setTextColor(
            ContextCompat.getColor(
                this,
                textColor
            )
        )
        iv_course_info.setImageResource(iconRes)
        // MULTIPLY tints the icon with the given color.
        iv_course_info.setColorFilter(
            ContextCompat.getColor(
                this,
                iconTint
            ), PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * Removing the handler's pending posts stops a late upload error from touching views after the
     * screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
        handler?.removeCallbacksAndMessages(null)
    }

    override fun createPresenter(): BaseViewModel? {
        return null
    }

    /**
     * Splits the discounted price between owner and reseller, and sets isPriceValid. For example,
     * take price 1000, discount 100, factor 0.3 and a resale minPrice of 300. The owner share is
     * 270, which is raised to 300, leaving 600 for the reseller. The price is valid when 900 is at
     * least resellerMinimumPrice.
     */
    private fun updatePriceBreakup(price: Float, discount: Float) {

        val minResellerPrice =
            overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice?.toFloat() ?: 0f
        val minResellerShare =
            overViewModel?.overViewCourseModel?.priceDetails?.resalePricing?.minPrice?.toFloat() ?: 0f


        val ownerShare = (price - discount) * priceShareFactor

        // The owner never gets less than the resale minPrice, even when the percentage share is
        // lower.
        val finalOwnerShare = if (ownerShare > minResellerShare) ownerShare else minResellerShare
        val priceAfterDeductingShare = (price - discount) - finalOwnerShare
        tv_content_creator_share.text = String.format(
            "%s%.2f /-",
            getString(R.string.rupee_symbol),
            finalOwnerShare
        )


        // When the owner's minimum is more than the discounted price, the reseller's share is
        // shown as 0 instead of a negative amount.
        tv_your_share.text = String.format(
            "%s%.2f /-",
            getString(R.string.rupee_symbol),
            if (priceAfterDeductingShare < 0) 0.0f else priceAfterDeductingShare
        )
        if ((price - discount) >= minResellerPrice) {
            isPriceValid = true
        } else {
            showToast("Reseller selling price should be greater than " + getString(R.string.rupee_symbol) + minResellerPrice + "/-")
            isPriceValid = false
        }
    }

}
