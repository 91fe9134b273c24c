/*
 * Lets a tutor view, pick or edit the courses a coupon applies to, then create the coupon, update
 * its course list or pass it on to student selection. The coupon type from the intent sets which
 * controls are shown, whether courses can be ticked and what the main button does. Courses are
 * loaded page by page through the presenter using search text, tab parameters and the
 * selectedFilters map, which always holds a priceRange entry built from the minimum cart value.
 * Each user action is appended as a JSON event to appliedFiltersCourses, and that array goes with
 * the coupon model or the course-list update request. The presenter reports back through the view
 * callbacks showCourses, showGenericFilters, showCoupon and showUpdatedCoupon.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.common.videostore.genericfilters.FilterItem
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.edut.R
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_course_details.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CouponCourseDetails : BaseActivity(), CouponCourseAdapter.CouponCourseAdapterListener, CouponCourseDetailsView {

    @Inject
    lateinit var presenter: CouponCourseDetailsPresenter<CouponCourseDetailsView>

    /**
     * Coupon parsed from the PARAM_COUPON_BUNDLE JSON extra. couponCourseDetailsBundle changes it
     * in place and hands the same object on, so it is null when that extra is missing.
     */
    private var couponCreateModel: CouponCreateModel? = null
    /**
     * Holds the last model sent to CouponStudentSelection. It is the same object as
     * couponCreateModel, not a copy.
     */
    var bundleCouponCourseDetails: CouponCreateModel? = null
    private var courseAdapter: CouponCourseAdapter? = null
    /**
     * Set by configureScreen and read once by setupCourseList to enable or disable checkboxes.
     * configureScreen must therefore run before setupCourseList.
     */
    private var isSelectionMode: Boolean = false
    private var isEditCoupon: Boolean = false
    private var isCourseListEdit: Boolean = false
    /**
     * Only set when PARAM_COUPON_COURSE_EDIT is true. In that case it replaces the model's minimum
     * when the adapter is configured.
     */
    private var editMinimumCartValue: Float? = null
    private var couponCode: String? = null
    private var skipMenuItem: MenuItem? = null
    private var tabCategoryId: Int? = -1
    private var tabCategoryName: String? = null
    /**
     * Fixed tab parameters sent with every fetchCourses call: tabCategoryId "1" and an empty
     * filterId, both assigned in onCreate.
     */
    private val tabParams = HashMap<String, String>()

    private var tabQueryParam: String? = ""
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    val gson = Gson()

    var searchText: String? = null
    private var genericFilterSheet: GenericFiltersSheet? = null
    /**
     * Query filters for fetchCourses, mapping filter key to a bracketed value such as
     * "[499,2000000]" or "[3,8]". Entries are added or removed by configureScreen, onCreate and
     * applyFilters.
     */
    private val selectedFilters: HashMap<String, String> = HashMap()
    private val filters = ArrayList<FilterItem>()
    /**
     * Running log of JSON objects of the form {event, data} for SUBMIT, SEARCH, FILTER, CHECK,
     * UNCHECK and the select-all actions. It is attached to the coupon model or sent with
     * updateCouponFilters, and it is never cleared, so it grows for the life of the screen.
     */
    private val appliedFiltersCourses : JsonArray = JsonArray()
    /**
     * Type string from PARAM_COUPON_TYPE. configureScreen matches it with contains, while the menu
     * and the main button compare it for exact equality.
     */
    private var couponType : String = ""
    /**
     * Lower bound of the priceRange filter, kept as a whole-number string because it is pasted
     * straight into the "[min,max]" text.
     */
    private var minimumCartValue : String = "0"
    /**
     * Upper bound of the priceRange filter. showGenericFilters may replace it with the last value
     * of the server's PRICE RANGE options.
     */
    private var maxCartValue : String = "2000000"


    // Shows the controls that fit the given coupon type
    private fun configureScreen(string : String){
        // Branches are tried in order and the first type string that contains the key wins.
        // COUPON_DETAILS_SCREEN hides the button and turns selection off, so it shows a read-only
        // list of courses at or above the minimum cart value.
        when {
            string.contains("COUPON_DETAILS_SCREEN") -> {
                button_container.visibility = View.GONE
                ll_courseSelection.visibility = View.GONE
                tag.visibility = View.GONE
                isSelectionMode = false
                supportActionBar?.title = "Eligible Courses"
                // The minimum is read from its own extra, so in this mode it replaces any value
                // taken from the coupon bundle in onCreate.
                minimumCartValue = intent.getStringExtra("PARAM_MINIMUM_CART_VALUE") ?: "0"
                selectedFilters.clear()
                // Example: a minimum of "499" with the default max gives "[499,2000000]".
                // configureScreen runs before setupGenericFilters requests filters, so at this
                // point maxCartValue still holds its initial value.
                selectedFilters["priceRange"] = "[$minimumCartValue,$maxCartValue]"
                logPriceRangeEvent(minimumCartValue)
            }

            string.contains("PUBLIC_STUDENT_ALL_COURSES") -> {
                button.text = "Finish"
                ll_courseSelection.visibility = View.GONE
                isSelectionMode = false
            }

            string.contains("SPECIFIC_COURSE_EDIT")-> {
                button.text = "Finish"
                selectedCourses.text = "ALL COURSES"
                ll_course_details.visibility = View.GONE
                minimumCartValue = intent.getStringExtra("PARAM_MINIMUM_CART_VALUE") ?: "0"
                // The toggle uses the button's own label as its state. "Select All" ticks every
                // course and flips the label; any other label clears all ticks and redraws. Each
                // press is also logged to appliedFiltersCourses.
                selectDeselectCourses.setOnClickListener {

                    if (selectDeselectCourses.text.toString().contentEquals("Select All")) {
                        logEvent("SELECT_ALL" , "true")
                        selectDeselectCourses.text = "Deselect All"
                        courseAdapter?.selectAll()
                    } else {
                        logEvent("DESELECT_ALL","true")
                        selectDeselectCourses.text = "Select All"
                        courseAdapter?.deselectAll(0)
                        courseAdapter?.refreshList()
                    }

                }
                // Enables checkboxes so that onCourseChecked and onCourseUnchecked events are
                // recorded for the update request.
                isSelectionMode = true
                selectedFilters.clear()
                selectedFilters["priceRange"] = "[$minimumCartValue,$maxCartValue]"
                logPriceRangeEvent(minimumCartValue)
            }

            string.contains("PRIVATE_STUDENT_ALL_COURSES") -> {
                button.text = "Next"
                ll_courseSelection.visibility = View.GONE
                isSelectionMode = false
            }

            string.contains("PUBLIC_STUDENT_SPECIFIC_COURSES") -> {
                button.text = "Finish"
                selectedCourses.text = "ALL COURSES"
                ll_course_details.visibility = View.GONE
                selectDeselectCourses.setOnClickListener {

                    if (selectDeselectCourses.text.toString().contentEquals("Select All")) {
                        logEvent("SELECT_ALL" , "true")
                        selectDeselectCourses.text = "Deselect All"
                        courseAdapter?.selectAll()
                    } else {
                        logEvent("DESELECT_ALL","true")
                        selectDeselectCourses.text = "Select All"
                        courseAdapter?.deselectAll(0)
                        courseAdapter?.refreshList()
                    }

                }
                isSelectionMode = true
            }
            string.contains("PRIVATE_STUDENT_SPECIFIC_COURSES") -> {
                button.text = "Next"
                selectedCourses.text = "ALL COURSES"
                ll_course_details.visibility = View.GONE
                selectDeselectCourses.setOnClickListener {

                    if (selectDeselectCourses.text.toString().contentEquals("Select All")) {
                        logEvent("SELECT_ALL" , "true")
                        selectDeselectCourses.text = "Deselect All"
                        courseAdapter?.selectAll()
                    } else {
                        logEvent("DESELECT_ALL","true")
                        selectDeselectCourses.text = "Select All"
                        courseAdapter?.deselectAll(0)
                        courseAdapter?.refreshList()
                    }

                }
                isSelectionMode = true
            }

        }
    }


    /**
     * Must run before onCreate changes the title for edit modes, because setSupportActionBar is
     * what makes supportActionBar non-null.
     */
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create Coupon Code"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        skipMenuItem = menu.findItem(R.id.option_1)
        skipMenuItem?.title = "Skip"
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.findItem(R.id.option_1)
        // Skip appears only for the two exact specific-course types. SPECIFIC_COURSE_EDIT and the
        // all-courses types never show it.
        if (couponType == "PRIVATE_STUDENT_SPECIFIC_COURSES" || couponType == "PUBLIC_STUDENT_SPECIFIC_COURSES") menuItem?.isVisible = true
        else menuItem?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                return true
            }

            // option_1 is the Skip item inflated in onCreateOptionsMenu. It asks for confirmation
            // before moving on without courses.
            R.id.option_1 -> {

                showSkipDialog(couponType)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


        /**
         * Order matters here. The layout is set before any view is touched, injection attaches the
         * presenter before any fetch, and the model and type are read before configureScreen.
         * configureScreen sets isSelectionMode before setupCourseList builds the adapter.
         */
        override fun onCreate ( savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_details)
        injectDependencies()
        setupToolbar()

        // Gson returns null for a null JSON string, so without the extra couponCreateModel stays
        // null and the let block below is skipped.
        couponCreateModel = gson.fromJson(
            intent.getStringExtra("PARAM_COUPON_BUNDLE"),
            CouponCreateModel::class.java
        )
        couponType = intent.getStringExtra("PARAM_COUPON_TYPE") ?: ""
        couponCreateModel?.let {
            // The minimum cart value from the bundle is turned into a whole-number string and
            // logged as an initial FILTER event. Edit and details modes may later replace it in
            // configureScreen.
            minimumCartValue = it.minimumCartValueAllowed.toInt().toString()
            selectedFilters["priceRange"] = "[$minimumCartValue,2000000]"
            logPriceRangeEvent(minimumCartValue)
        }



        // Titles are applied in sequence, so a later mode overrides an earlier one. A course-list
        // edit shows "Edit Course List" even when PARAM_EDIT_COUPON is also true.
        isEditCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (isEditCoupon) {
            supportActionBar?.title = "Edit Coupon Code"
        }

        isCourseListEdit = intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false)
        if (isCourseListEdit) {
            supportActionBar?.title = "Edit Course List"
            // Sent as a String (the rounded minimum), as configureScreen also reads it.
            editMinimumCartValue = intent.getStringExtra("PARAM_MINIMUM_CART_VALUE")?.toFloat() ?: 0f
            couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        }

        configureScreen(couponType)
        setupCourseList()
        setupFilterClick()
        setupSearch()
        setupGenericFilters()

        // Assigned after configureScreen and setupCourseList, whose first fetchCourses call
        // receives this same map object.
        tabParams["tabCategoryId"] = "1"
        tabParams["filterId"] = ""

        // The exact type decides the action. A course-list edit sends only the event log and the
        // code, public coupons are created right away, and private coupons go on to student
        // selection. Other types, such as COUPON_DETAILS_SCREEN, do nothing here.
        button.setOnClickListener {

            when (couponType) {
                "SPECIFIC_COURSE_EDIT" -> {
                    // Without a coupon code the click is ignored and nothing is logged or sent.
                    val cCode = couponCode ?: return@setOnClickListener
                    logEvent("SUBMIT", "true")
                    presenter.updateCouponFilters(appliedFiltersCourses,cCode)
                }
                "PUBLIC_STUDENT_SPECIFIC_COURSES", "PUBLIC_STUDENT_ALL_COURSES" -> {
                    presenter.createCoupon(couponCourseDetailsBundle(), isEditCoupon)
                }

                "PRIVATE_STUDENT_ALL_COURSES", "PRIVATE_STUDENT_SPECIFIC_COURSES" -> {
                    // The coupon travels to the next screen as JSON with the event log attached,
                    // together with the edit flag.
                    val intent = Intent(
                        this@CouponCourseDetails, CouponStudentSelection::class
                            .java
                    )
                    bundleCouponCourseDetails = couponCourseDetailsBundle()
                    intent.putExtra(
                        "PARAM_COUPON_BUNDLE",
                        gson.toJson(bundleCouponCourseDetails)
                    )
                    intent.putExtra("PARAM_EDIT_COUPON", isEditCoupon)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Mutates the shared couponCreateModel and returns it. Skipping removes the course event log,
     * while a normal submit first appends a SUBMIT event and then attaches the live
     * appliedFiltersCourses array, so every call adds one more SUBMIT.
     */
    private fun couponCourseDetailsBundle(skipCourses: Boolean = false): CouponCreateModel? {
        if (skipCourses) {
            couponCreateModel?.appliedFiltersCourses = null
        } else {
            logEvent("SUBMIT", "true")
            couponCreateModel?.appliedFiltersCourses = appliedFiltersCourses
        }
        return couponCreateModel
    }

    private fun setupGenericFilters() {
        genericFilterSheet = GenericFiltersSheet()
        // When the sheet returns filters, the local list is replaced, selectedFilters is rebuilt
        // from it, a FILTER event is logged and the first page is fetched again with refresh set.
        genericFilterSheet?.setFiltersListener(object : GenericFiltersSheet.FiltersListener {
            override fun setFilters(filters: ArrayList<FilterItem>) {
                this@CouponCourseDetails.filters.clear()
                this@CouponCourseDetails.filters.addAll(filters)
                applyFilters(this@CouponCourseDetails.filters)
                logFilterEvent(selectedFilters)
                presenter.fetchCourses(true, searchText, tabParams, selectedFilters, null)
            }
        })
        // The result arrives in showGenericFilters, which fills the filters list the sheet is
        // opened with.
        presenter.fetchGenericFilters(1)
    }
    /**
     * Walks the activity's filters list. Every filter either sets or removes its key in
     * selectedFilters, and the filter icon is tinted when at least one filter is active.
     */
    private fun applyFilters(filterItemList: ArrayList<FilterItem>) {
        var hasActiveFilter = false
        filters.forEach {
            if (it.selectedIds.isNotEmpty()) {
                hasActiveFilter = true
                // Selected ids become a bracketed list without spaces. For example, ids 3 and 8
                // give "[3,8]", although the order follows the HashSet.
                var keys = HashSet(it.selectedIds.keys).toString()
                selectedFilters[it.filterKey] = keys.replace(" ", "")
            } else if (it.type.equals("range", true)) {
                // A range counts as inactive when max is 0 or when both ends equal their defaults.
                // With defaults 0..5000, a 0..5000 range is removed and a 100..5000 range becomes
                // "[100,5000]".
                if (it.max == 0 || (it.min == it.defaultMin && it.max == it.defaultMax)) {
                    selectedFilters.remove(it.filterKey)
                } else {
                    hasActiveFilter = true
                    selectedFilters[it.filterKey] = "[${it.min},${it.max}]"
                }
            } else selectedFilters.remove(it.filterKey)
        }

        // dot_view is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (hasActiveFilter) {
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dot_view.visibility = View.VISIBLE
        } else {
            iv_filter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dot_view.visibility = View.INVISIBLE
        }
    }


    private var disposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null

    /**
     * Each text change pushes the trimmed text into the subject. Changes made before the subject
     * exists are dropped by the safe call.
     */
    private fun setupSearch() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }
            override fun afterTextChanged(s: Editable?) { }
        })

        searchSubject = PublishSubject.create()
        // debounce only lets a value through after 750 ms without new input, so one fetch follows
        // a burst of typing. Results are handled on the main thread because they touch the
        // presenter and views.
        disposable = searchSubject?.debounce(750L, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    val map = HashMap<String, String?>()

                    map.put("ACTION", "Courses Search")
                    map.put("searchTerm", it)
                    // Stored so that later filter and paging fetches keep the same search term.
                    searchText = it
                    logEvent("SEARCH", it)
                    tabCategoryId?.let {
                        map["tabCategoryId"] = it.toString()
                    }
                    tabCategoryName?.let {
                        map["tabCategoryName"] = it
                    }
                    tabQueryParam?.let {
                        map["tabQueryParam"] = it
                    }

                    // Refresh set to true makes showCourses replace the list instead of appending
                    // to it.
                    presenter.fetchCourses(true, it, tabParams, selectedFilters, null)
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * The dialog cannot be cancelled. ASSIGN COURSES only closes it, while SKIP, ANYWAY continues
     * with no course log on the coupon: private coupons go to student selection and every other
     * type creates the coupon directly.
     */
    private fun showSkipDialog(string: String) {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.coupon_skip_courses))
                .setCancelable(false)
                .setPositiveButton("ASSIGN COURSES") { dialog, which ->
                    dialog?.dismiss()
                }
                .setNegativeButton("SKIP, ANYWAY") { dialog, which ->
                    if (string.contentEquals("PRIVATE_STUDENT_SPECIFIC_COURSES")) {
                        // Analytics failures are swallowed so that they never block the skip
                        // navigation that follows.
                        try {
                            val eventAttributes = HashMap<String, Any>()
                            eventAttributes["ACTION"] = "Coupon code private course skip click"
                            AnalyticsHelper2.logStoreBaseEvent(this, eventAttributes)
                        } catch (ignore: Exception) {
                        }
                        val intent = Intent(
                                this,
                                CouponStudentSelection::class.java
                        )
                        // skipCourses set to true nulls appliedFiltersCourses on the model, so the
                        // student screen receives no course events.
                        bundleCouponCourseDetails = couponCourseDetailsBundle(skipCourses = true)
                        intent.putExtra(
                                "PARAM_COUPON_BUNDLE",
                                gson.toJson(bundleCouponCourseDetails)
                        )
                        intent.putExtra("PARAM_EDIT_COUPON", isEditCoupon)
                        startActivity(intent)
                    } else {
                        try {
                            val eventAttributes = HashMap<String, Any>()
                            eventAttributes["ACTION"] = "Coupon code public course skip click"
                            AnalyticsHelper2.logStoreBaseEvent(this, eventAttributes)
                        } catch (ignore: Exception) {
                        }
                        // Same create call as the Finish button, but with the event log removed.
                        presenter.createCoupon(couponCourseDetailsBundle(skipCourses = true), isEditCoupon)
                    }
                    dialog?.dismiss()
                }
                .create()
                .apply {
                    // The isShowing check avoids calling show() again on a dialog that is already
                    // visible.
                    if (!isShowing) show()
                }
    }
    /**
     * The sheet is given the current filters list every time it opens, so it reflects the
     * selections last applied.
     */
    private fun setupFilterClick() {
        tvFilter.setOnClickListener {
            genericFilterSheet?.setFilterItems(filters)
            genericFilterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    /**
     * attachView must run after inject, because presenter is a lateinit set by the component.
     */
    private fun injectDependencies() {
        val component = getActivityComponent()
        component.inject(this)
        presenter.attachView(this)
    }

    /**
     * The adapter starts empty and is filled by showCourses. It receives the selection flag and a
     * minimum cart value: from the intent when editing a course list, otherwise from the coupon
     * model.
     */
    private fun setupCourseList() {
        courseAdapter = CouponCourseAdapter(this, ArrayList(), this)
        courseAdapter?.setSelectionEnabled(isSelectionMode)
        // when editing a course list the minimum cart value comes from the intent
        if (isCourseListEdit) {
            editMinimumCartValue?.let {
                courseAdapter?.setMinCartValue(it)
            }
        } else {
            courseAdapter?.setMinCartValue(couponCreateModel?.minimumCartValueAllowed)
        }

        // Loads the first page with refresh set to false, so showCourses appends to the empty
        // adapter.
        presenter.fetchCourses(isRefresh = false, search_text = searchText, tabParams = tabParams, appliedFilters = selectedFilters, null)
        rvCourses?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = courseAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPos = manager.findLastVisibleItemPosition()
                    val totalItemCount = recyclerView.adapter?.itemCount
                    // Loads the next page once the last item is visible. For example, with 20
                    // items, a last visible position of 19 gives 19 + 1 == 20. The loading and
                    // has-more checks stop duplicate or needless requests while scrolling.
                    if (lastVisibleItemPos + 1 == totalItemCount && !presenter.isLoadingCourses() && presenter.hasMoreCourses()) {
                        presenter.fetchCourses(false, searchText, tabParams, selectedFilters, null)
                    }
                }
            })
        }
    }

    /**
     * Result of createCoupon. A non-null coupon logs analytics, shows a success message and opens
     * CouponDetails for the code held in couponCreateModel. A null coupon only shows an error.
     */
    override fun showCoupon(coupon: CouponBaseModel?) {
        coupon?.let {
            if (isEditCoupon) {
                try {
                    val eventAttributes = HashMap<String, Any>()
                    eventAttributes["ACTION"] = "Coupon code edit done"
                    // The analytics call sits in a try block so that a logging failure cannot stop
                    // the navigation below.
                    eventAttributes["couponCode"] = couponCreateModel?.code.toString()
                    AnalyticsHelper2.logStoreBaseEvent(this, eventAttributes)
                } catch (ignore: Exception) {
                }
                showMessage("Coupon code updated successfully")
            } else {
                try {
                    val eventAttributes = HashMap<String, Any>()
                    eventAttributes["ACTION"] = "Coupon code created"
                    AnalyticsHelper2.logStoreBaseEvent(this, eventAttributes)
                } catch (ignore: Exception) {
                }
                showMessage("Coupon code created successfully")
            }
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCreateModel?.code.toString())
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)

        } ?: showMessage("Something went wrong")
    }

    /**
     * Result of updateCouponFilters. It opens CouponDetails using the code from the
     * PARAM_COUPON_CODE extra rather than the coupon model.
     */
    override fun showUpdatedCoupon(coupon: CouponBaseModel?) {
        coupon?.let {
            showMessage("Coupon courses updated successfully")
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)

        } ?: showMessage("Something went wrong")
    }

    /**
     * A refresh replaces the list and resets the toggle label, because the new courses start
     * unticked. A paging response appends instead.
     */
    override fun showCourses(isRefresh: Boolean, response: CourseListModel) {
        if (isRefresh) {
            selectDeselectCourses.text = "Select All"
            // A null course list on refresh leaves both the list and the empty view as they were.
            response.courseList.courses?.let {
                if (it.size > 0) {
                    rvCourses.visibility = View.VISIBLE
                    ll_no_content.visibility = View.GONE
                    courseAdapter?.setCourses(it)
                } else {
                    rvCourses.visibility = View.GONE
                    ll_no_content.visibility = View.VISIBLE
                }
            }
        } else {
            courseAdapter?.addCourses(response.courseList.courses)
        }
    }

    /**
     * Replaces the filters list with the server's list. It also reads the upper price bound from
     * the first filter named PRICE RANGE, compared without regard to case.
     */
    override fun showGenericFilters(genericFiltersModel: GenericFiltersModel?) {
        filters.clear()
        genericFiltersModel?.data?.list?.let {
            if (it.size > 0) filters.addAll(it)
            try {
                it.forEach {
                    // only the first price range filter is read
                    if (it.name.equals("PRICE RANGE", true)){
                        it.list?.let {
                            // The last option's name is split on commas and its last part becomes
                            // the max. For example, "1000,5000" gives "5000".
                            val range = it[it.lastIndex].name
                            val list = range!!.split(",")
                            maxCartValue = list[list.lastIndex]
                        }
                        // Returns from the whole method once the price range has been read, so
                        // later filters are not examined.
                        return
                    }
                }
            }catch (exception: Exception){
                // Any failure while parsing, such as a null name or an empty option list, falls
                // back to the default upper bound.
                maxCartValue = "2000000"
            }
        }

    }

    /**
     * Appends a plain event whose data is a string, such as a course id, the search term or
     * "true".
     */
    private fun logEvent(action: String, data: String) {
        val event = JsonObject()
        event.addProperty("event", action)
        event.addProperty("data", data)
        appliedFiltersCourses.add(event)
    }

    /**
     * Records the current selectedFilters under a single FILTER event. Each value loses its outer
     * brackets, so "[3,8]" is stored as "3,8". The data object is stored as a JSON string, not as
     * a nested object.
     */
    private fun logFilterEvent(filters: HashMap<String, String>?) {
        val event = JsonObject()
        event.addProperty("event", "FILTER")
        var data = JsonObject()
        data.addProperty("tabCategoryId", "1")

        filters?.entries?.forEach {
            val s = it.value.substring(1,it.value.length-1)
            data.addProperty(it.key,s)
        }

        event.addProperty("data", data.toString())
        appliedFiltersCourses.add(event)
    }

    /**
     * Logs the price range with a fixed upper bound of 2000000, even when maxCartValue holds a
     * different value. For example, "499" is logged as "[499,2000000]".
     */
    private fun logPriceRangeEvent(minCartVal: String) {
        val event = JsonObject()
        event.addProperty("event", "FILTER")
        var data = JsonObject()
        data.addProperty("tabCategoryId", "1")
        data.addProperty("priceRange", "[$minCartVal,2000000]")

        event.addProperty("data", data.toString())
        appliedFiltersCourses.add(event)
    }

    /**
     * Opens the course's detail screen with its name and id. This is not a selection, so no event
     * is logged.
     */
    override fun onCourseClicked(course: CourseBaseModel) {
        startActivity(Intent(this, OnlineBatchDetailActivity::class.java).putExtra("PARAM_COURSE_NAME", course.name).putExtra("PARAM_COURSE_ID", course.id))
    }

    /**
     * The adapter calls these when a course is ticked or unticked, and each call adds one event
     * carrying the course id.
     */
    override fun onCourseChecked(id: String) {
        logEvent("CHECK", id)
    }

    override fun onCourseUnchecked(id: String) {
        logEvent("UNCHECK", id)
    }


    /**
     * Disposing stops the debounced search from calling the presenter after the activity is gone.
     */
    override fun onDestroy() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
        super.onDestroy()
    }

    companion object
}
