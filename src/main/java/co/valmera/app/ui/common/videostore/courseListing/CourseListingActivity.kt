/*
 * Shows a searchable, paginated list of store courses, narrowed by category chips and a generic
 * filter sheet. The screen starts either from a VIEW deep link or from intent extras, and both
 * routes feed a query string into parseQueryParams before any view is set up. Category taps,
 * filter-sheet results, debounced search text and end-of-list scrolling all call
 * presenter.fetchCourses with the same shared queryParams and appliedFilters maps. They pass true
 * to restart from the first page or false to append the next one. The presenter answers through
 * the CourseListingView callbacks, which fill the adapters and switch the loading and empty
 * states.
 */
package co.valmera.app.ui.common.videostore.courseListing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.analytics.uxcam.UxCamSingleton
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.videostore.adapters.CourseListAdapter
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.common.videostore.genericfilters.FilterItem
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Serves as the view for CourseListingPresenter, which is attached in injectDependencies and
 * reports back through the overridden view methods below.
 */
class CourseListingActivity : BaseActivity(), CourseListingView {

    @Inject
    lateinit var presenter: CourseListingPresenter<CourseListingView>

    @Inject
    lateinit var uxCamSingleton: UxCamSingleton

    private var categoryAdapter: CourseCategoryAdapter? = null

    private var courseAdapter: CourseListAdapter? = null

    private var filterSheet: GenericFiltersSheet? = null
    private var searchEditText: EditText? = null

    /**
     * Starts at -1, and setupFilters also sends -1 when this is null; it changes only through a
     * digits-only id extra or a tabCategoryId query parameter.
     */
    private var tabCategoryId: Int? = -1
    private var tabCategoryName: String? = null
    /**
     * Raw query string from the PARAM_QUERY_PARAM extra; it is added to analytics events, and for
     * students it is checked for categoryId when a course is opened.
     */
    private var tabQueryParam: String? = ""

    private var searchDisposable: Disposable? = null
    /**
     * Created in setupSearch just after the text watcher is attached; the watcher reaches it
     * through a safe call.
     */
    private var searchSubject: PublishSubject<String>? = null

    private val categoryParamKey = "categoryId"
    /**
     * Category ids the user toggled in the chip list, held as strings; while non-empty they
     * replace any categoryId that came from the link or extra.
     */
    private val selectedCategoryIds = HashSet<String>()

    /**
     * Parameters sent with every fetchCourses call; multi-valued entries are also stored here,
     * flattened to text such as "[3,7]".
     */
    private var queryParams = HashMap<String, String>()

    /**
     * Multi-valued parameters from the incoming query, kept as the baseline that category changes
     * and resets fall back to.
     */
    private var selectedFilters = HashMap<String, HashSet<String>>()
    /**
     * Filter-sheet selections keyed by filterKey, rebuilt by applyFilters and passed to
     * fetchCourses apart from queryParams.
     */
    private var appliedFilters = HashMap<String, String>()

    /**
     * Working set of filter definitions with their current selections, filled by onFiltersLoaded
     * and replaced by whatever the sheet returns.
     */
    private val filterList = arrayListOf<FilterItem>()
    private val filterSnapshot = arrayListOf<FilterItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_listing)

        injectDependencies()

        // Deep-link support
        if (intent.action != null && Intent.ACTION_VIEW == intent.action) {
            // Any exception while reading the link, including a non-numeric tabCategoryId thrown
            // inside parseQueryParams, lands in the catch: it is logged, a toast is shown and the
            // activity closes before any view setup.
            try {
                // Only a student or tutor session counts as signed in; any other session goes to
                // the login screen.
                val isLoggedIn = presenter.isStudent() || presenter.isTutor()
                if (isLoggedIn) {
                    val queryParam = extractQueryParam(intent?.data?.toString())
                    if (!TextUtils.isEmpty(queryParam)) {
                        parseQueryParams(queryParam!!) // fills queryParams + selectedFilters
                    } else {
                        redirectToLogin()
                    }
                } else {
                    redirectToLogin()
                }
            } catch (e: Exception) {
                ErrorLogger.d(e)
                showToast("Error loading!")
                finish()
                return
            }
        } else if (!intent.hasExtra("PARAM_TAB_CATEGORY_ID") || !intent.hasExtra("PARAM_QUERY_PARAM")) {
            finish()
            return
        } else {
            tabQueryParam = intent.getStringExtra("PARAM_QUERY_PARAM")

            // The id is parsed only when it is all digits, so a malformed extra leaves
            // tabCategoryId at -1 instead of throwing.
            if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB_CATEGORY_ID")) && TextUtils.isDigitsOnly(intent.getStringExtra("PARAM_TAB_CATEGORY_ID"))) {
                intent.getStringExtra("PARAM_TAB_CATEGORY_ID")?.let { tabCategoryId = it.toInt() }
            }
            tabCategoryName = intent.getStringExtra("PARAM_TAB_CATEGORY_NAME")

            // A non-empty query string takes over; otherwise the tab id alone is sent, e.g. id
            // "12" gives tabCategoryId=12, and a non-numeric id gives -1.
            if (!TextUtils.isEmpty(tabQueryParam)) {
                tabQueryParam?.let { parseQueryParams(it) }
            } else {
                queryParams["tabCategoryId"] = tabCategoryId.toString()
            }
        }

        // Parsing above must be finished here, since setupCategories reads selectedFilters and
        // setupCourseList issues the first page fetch with the parsed queryParams.
        setupToolbar()
        setupSearch()
        setupCategories()
        setupCourseList()
        setupFilters()
        setupExtras()

        // Tutors without filter rights lose the filter icon; INVISIBLE keeps its space in the
        // toolbar layout.
        if (presenter.isTutor() && !presenter.canUseFilters()) {
            findViewById<ImageView>(R.id.iv_filter)?.visibility = View.INVISIBLE
        }
    }

    // region Setup

    private fun injectDependencies() {
        activityComponent.inject(this)
        // Attaching right after injection lets the setup steps that follow query the presenter for
        // role checks and start fetches.
        presenter.onAttach(this)
    }

    private fun redirectToLogin() {
        startActivity(Intent(this, LoginLandingActivity::class.java))
        finish()
    }

    private fun extractQueryParam(intent: String?): String? {
        return if (TextUtils.isEmpty(intent)) null else {
            if (intent?.contains("?") == true) {
                val param = intent.split("?")
                param[1]
            } else {
                null
            }
        }
    }

    private fun parseQueryParams(queryParam: String) {
        // The query is placed on a fixed base only so Uri can split it into parameters; nothing
        // but the parameters is read from the result.
        val uri = Uri.parse("https://api.courses.example/?" + queryParam)

        // Multi-valued param "key=[a,b,c]" support
        if (uri.queryParameterNames.size > 0) {
            for (paramKey in uri.queryParameterNames) {
                val paramValue = uri.getQueryParameter(paramKey) ?: continue
                // A value with a bracket or comma is treated as a list, e.g. "categoryId=[3, 7]"
                // becomes the set {"3","7"} in selectedFilters, while "sort=new" goes straight
                // into queryParams.
                if (paramValue.contains("[") || paramValue.contains(",")) {
                    val mSelectedParams = paramValue.trim().toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(" ", "")
                        .split(",")
                    selectedFilters[paramKey] = HashSet(mSelectedParams)
                } else {
                    queryParams[paramKey] = paramValue
                }
            }
        }

        // toInt throws on a non-numeric value; only on the deep-link path is that caught by the
        // surrounding try.
        if (queryParams.containsKey("tabCategoryId")) {
            tabCategoryId = queryParams["tabCategoryId"]?.toInt()
        }

        // Convert any "[...]" selected lists to HashSet string form
        for (item in selectedFilters.entries) {
            // Each list is flattened back with spaces removed, e.g. {"3","7"} becomes "[3,7]";
            // element order follows HashSet iteration, not the order given in the link.
            queryParams[item.key] = item.value.toString().replace(" ", "")
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // A category name from the extras gives a titled header; onCoursesLoaded may later replace
        // it with a server-supplied header.
        if (!TextUtils.isEmpty(tabCategoryName)) {
            supportActionBar?.title = "All Course(s) in \"$tabCategoryName\""
        } else {
            supportActionBar?.title = "Course(s)"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Swipe to refresh resets all category and filter selections
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCourses).setOnRefreshListener {
            // The pull gesture does not refetch directly; see resetCourseFilters for how the
            // reload is reached.
            resetCourseFilters()
        }

        // Open filter sheet
        findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            // The sheet receives filterList each time it opens, so it shows the latest loaded or
            // applied selections.
            filterSheet?.setFilterItems(filterList)
            filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }
    /**
     * Returns chips, category parameter and filter selections to the state the incoming query set
     * up. No fetch is made here: clearing the search field at the end goes through the text
     * watcher into the debounced search, and that is what requests the first page again.
     */
    private fun resetCourseFilters() {
        // 1) Clear category selections
        selectedCategoryIds.clear()
        categoryAdapter?.getSelectedIds()?.clear()
        categoryAdapter?.notifyDataSetChanged()

        // 2) Reset query params to original (if provided) or remove category param
        if (selectedFilters.containsKey(categoryParamKey)) {
            selectedFilters[categoryParamKey]?.let {
                queryParams[categoryParamKey] = it.toString().replace(" ", "")
            }
        } else {
            queryParams.remove(categoryParamKey)
        }

        // 3) Clear applied + generic filter selections (but keep schema)
        appliedFilters.clear()
        filterList.forEach { f ->
            f.selectedOptions().clear()
            // Zeroing max makes applyFilters drop range filters, because it sends a range only
            // when max is non-zero.
            f.setMinValue(0)
            f.setMax(0)
        }

        // 4) Rebuild param map from (now empty) filter state
        applyFilters(filterList)

        // 5) Clear search UI
        searchEditText?.setText("")
    }

    private fun setupCategories() {
        if (selectedFilters.containsKey(categoryParamKey)) {
            selectedFilters[categoryParamKey]?.let {
                // The presenter receives the link's category ids so it can mark them once
                // categories load.
                presenter.setSelectedCategoryIds(ArrayList(it))
            }
        }

        categoryAdapter = CourseCategoryAdapter(ArrayList()).apply {
            setInteractionListener(object : CourseCategoryAdapter.OnCategoryClickListener {
                override fun onCategorySelected(subCategory: CategoryResponseModel.CategoryResponse) {
                    categoryAdapter?.notifyDataSetChanged()

                    // Each tap toggles the id, so tapping the same chip twice leaves the selection
                    // as it was.
                    if (selectedCategoryIds.contains(subCategory.id.toString())) {
                        selectedCategoryIds.remove(subCategory.id.toString())
                    } else {
                        selectedCategoryIds.add(subCategory.id.toString())
                    }

                    // With nothing selected, the link's categories are restored, or the parameter
                    // is dropped if the link had none.
                    if (selectedCategoryIds.size == 0) {
                        if (selectedFilters.containsKey(categoryParamKey)) {
                            selectedFilters[categoryParamKey]?.let {
                                queryParams[categoryParamKey] = it.toString().replace(" ", "")
                            }
                        } else {
                            queryParams.remove(categoryParamKey)
                        }
                    } else {
                        // The user's selection replaces the link's list rather than merging with
                        // it, e.g. chips 4 and 9 send "[4,9]".
                        queryParams[categoryParamKey] =
                            selectedCategoryIds.toString().replace(" ", "")
                    }

                    val properties = hashMapOf<String, Any>(
                        "ACTION" to "Courses Category Clicked"
                    )

                    // Tab context is added only when present; the fetch that follows passes true,
                    // so results restart from the first page.
                    tabCategoryId?.let { properties["tabCategoryId"] = it.toString() }
                    tabCategoryName?.let { properties["tabCategoryName"] = it.toString() }
                    tabQueryParam?.let { properties["tabQueryParam"] = it }
                    properties["categoryName"] = subCategory.name.toString()
                    AnalyticsHelper2.trackEvent(this@CourseListingActivity, properties)

                    // restart search (new category params)
                    presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, appliedFilters, null)
                }
            })
        }

        findViewById<RecyclerView>(R.id.rvCategories)?.apply {
            adapter = categoryAdapter
            // Two horizontal rows by default; setCategories switches to a single row when there
            // are ten or fewer categories.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        }
    }

    private fun setupCourseList() {
        // First page request using only the parsed parameters, with no search text.
        presenter.fetchCourses(true, null, queryParams, appliedFilters, null)

        courseAdapter = CourseListAdapter(this, ArrayList(), object : CourseListAdapter.OnCourseClickListener {
            override fun onCourseClicked(course: CourseBaseModel) {
                // Analytics sit inside the try so that a failure while building event properties
                // still lets the course open below.
                try {
                    val properties = hashMapOf<String, Any>("ACTION" to "Store Course Item Click")
                    properties["courseId"] = course.id

                    course.name?.let { properties["courseName"] = it }

                    if (presenter.isStudent()) {
                        // Students who arrived with a categoryId in the tab query also get a
                        // separate UXCam event for the click.
                        if (tabQueryParam?.contains("categoryId") == true) {
                            logCourseEvent("Filtered Course Click", course.id, course.name)
                        }
                        if (course.isPurchased == AppConstants.YesNo.YES.value) {
                            properties["course_status"] = "PURCHASED"
                        } else {
                            properties["course_status"] = "NEW"
                        }
                    } else {
                        // For non-students, course_status is set only when isOwn is 0; owned
                        // courses are tracked without a status.
                        if (course.isOwn != null && course.isOwn.toInt() == 0) {
                            if (course.isReselling != null && course.isReselling.toInt() == AppConstants.YesNo.YES.value) {
                                properties["course_status"] = "IMPORTED"
                            } else {
                                properties["course_status"] = "NON-IMPORTED"
                            }
                        }
                    }

                    tabCategoryId?.let { properties["tabCategoryId"] = it.toString() }
                    tabCategoryName?.let { properties["tabCategoryName"] = it.toString() }
                    tabQueryParam?.let { properties["tabQueryParam"] = it }
                    AnalyticsHelper2.trackEvent(this@CourseListingActivity, properties)
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                }

                // Opens the course detail with the course's name and id.
                startActivity(
                    Intent(this@CourseListingActivity, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_NAME", course.name)
                        .putExtra("PARAM_COURSE_ID", course.id)
                )
            }
        })

        findViewById<RecyclerView>(R.id.rvCourses)?.apply {
            adapter = courseAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    val lastPosition = layoutManager.findLastVisibleItemPosition()
                    val isLastPosition =
                        recyclerView.adapter != null && lastPosition + 1 == recyclerView.adapter?.itemCount
                    // Loads the next page once the final item becomes visible, e.g. with 20 items,
                    // last visible index 19 triggers it; the loading and has-more checks stop
                    // repeated or pointless requests during a fling.
                    if (isLastPosition && !presenter.isLoading() && presenter.hasMoreCourses()) {
                        presenter.fetchCourses(false, searchEditText?.text.toString(), queryParams, appliedFilters, null)
                    }
                }
            })
        }
    }

    private fun setupSearch() {
        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : android.text.TextWatcher {
            // Each change emits the trimmed text, so leading or trailing spaces alone send the
            // same term again.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Funnel user input into the subject
                searchSubject?.onNext(charSequence.toString().trim())
            }
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {}
        })

        searchSubject = PublishSubject.create()
        // Debounce waits 750 ms after the last emission, so typing "java" quickly triggers one
        // fetch for "java". Results are observed on the main thread, and an error only prints its
        // stack trace, which under RxJava also ends this subscription.
        searchDisposable =
            searchSubject!!.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s ->
                    presenter.fetchCourses(true, s, queryParams, appliedFilters, null)
                },
                    { throwable ->
                        throwable.printStackTrace()

                    })

    }

    /**
     * Creates the sheet, then asks the presenter for this tab's filter definitions; they arrive in
     * onFiltersLoaded.
     */
    private fun setupFilters() {
        // Build sheet + callbacks
        filterSheet = GenericFiltersSheet().apply {
            setFiltersListener(object : GenericFiltersSheet.FiltersListener {
                // The sheet's returned list replaces the working set, applyFilters turns it into
                // appliedFilters, and the first page is fetched again with the current search
                // text.
                override fun setFilters(filters: ArrayList<FilterItem>) {
                    // Replace working set with what sheet returned
                    filterList.clear()
                    filterList.addAll(filters)

                    // Apply selections (builds appliedFilters) and update icon/status
                    applyFilters(filterList)

                    // Immediately restart search with new filters (do not wait for text change)
                    presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, appliedFilters, null)
                }
            })
        }

        // Load filters; result arrives in `onFiltersLoaded(GenericFiltersModel)`
        presenter.fetchFilters(tabCategoryId ?: -1)
    }

    private fun setupExtras() {
    }

    // endregion

    // region CourseListingView implementation

    override fun showLoading() {
        // Only switches the indicator on if it is off.
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCourses).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCourses).isRefreshing = true
    }

    override fun hideLoading() {
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCourses).isRefreshing) {
            // Turning the spinner off is delayed by 500 ms, so a fast response still shows it
            // briefly.
            Handler().postDelayed({
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutCourses).isRefreshing = false
            }, 500)
        }
    }

    override fun setCategories(list: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        list?.let {
            if (it.size > 0) {
                findViewById<LinearLayout>(R.id.llSubCategories).visibility = View.VISIBLE
                categoryAdapter?.replaceCategories(it)
                findViewById<RecyclerView>(R.id.rvCategories)?.apply {
                    // Over ten categories uses two rows, e.g. 14 chips in two rows; ten or fewer
                    // use one row.
                    if (it.size > 10) {
                        if (layoutManager is StaggeredGridLayoutManager)
                            (layoutManager as StaggeredGridLayoutManager).spanCount = 2
                    } else {
                        if (layoutManager is StaggeredGridLayoutManager)
                            (layoutManager as StaggeredGridLayoutManager).spanCount = 1
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.llSubCategories).visibility = View.GONE
            }
        }
    }

    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersModel) {
        // The old set is cleared first, so a null filter list leaves filterList empty and the
        // filter bar's visibility unchanged.
        filterList.clear()
        genericFiltersModel.getFiltersData()?.list?.let {
            if (it.size > 0) {
                findViewById<RelativeLayout>(R.id.rlFilters).visibility = View.VISIBLE
                filterList.addAll(it)
            } else {
                findViewById<RelativeLayout>(R.id.rlFilters).visibility = View.GONE
            }
        }
    }

    override fun onCoursesLoaded(isFirstSearch: Boolean, courseListResponse: CourseListModel) {
        // A first-page result replaces the list, and later pages append to it.
        if (isFirstSearch) { courseAdapter?.clearCourses() }
        courseAdapter?.addCourses(courseListResponse.courseList.courses)
        // The count shows the server's total, not how many courses are loaded so far.
        findViewById<TextView>(R.id.tv_course_count).text =
            "Courses(" + courseListResponse.courseList.totalCount + ")"
        if (!TextUtils.isEmpty(courseListResponse.courseList.categoryIdHeader)) {
            supportActionBar?.title = courseListResponse.courseList.categoryIdHeader
        }
        // The empty state depends on what the adapter holds after this page, so an empty later
        // page keeps earlier results visible.
        val courseCount = courseAdapter?.getCourseList()?.size ?: 0
        if (courseCount > 0) {
            findViewById<RecyclerView>(R.id.rvCourses).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_content).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rvCourses).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_content).visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds appliedFilters from this.filterList, not from the parameter. Option filters send
     * their selected keys, e.g. "[a,b]"; range filters send "[min,max]" only when moved off their
     * full range. An unchanged filter has its key removed. The icon tint and dot then show whether
     * anything is applied.
     */
    private fun applyFilters(filterList: ArrayList<FilterItem>) {
        // Rebuild appliedFilters from the current working set
        this.filterList.forEach { filter ->
            if (filter.selectedOptions().isNotEmpty()) {
                val selectedValues = HashSet(filter.selectedOptions().keys)
                var selectedValuesStr = selectedValues.toString()
                selectedValuesStr = selectedValuesStr.replace(" ", "")
                appliedFilters[filter.filterKey()] = selectedValuesStr
            } else if (filter.type.equals("range", ignoreCase = true)) {
                // With a range of 0–1000, choosing 100–500 sends "[100,500]"; choosing 0–1000, or
                // having max 0 after a reset, removes the key.
                if (filter.max != 0 && (filter.min != filter.rangeMin() || filter.max != filter.rangeMax())) {
                    val selectedValuesStr = "[" + filter.min + "," + filter.max + "]"
                    appliedFilters[filter.filterKey()] = selectedValuesStr
                } else {
                    appliedFilters.remove(filter.filterKey())
                }
            } else {
                appliedFilters.remove(filter.filterKey())
            }
        }

        // Update toolbar filter icon + badge
        if (appliedFilters.size > 0) {
            // Any applied filter tints the icon in the primary colour and shows the dot.
            findViewById<ImageView>(R.id.iv_filter).setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimary)
            )
            findViewById<View>(R.id.dot_view).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_filter).setColorFilter(
                ContextCompat.getColor(this, R.color.colorSecondaryText)
            )
            findViewById<View>(R.id.dot_view).visibility = View.INVISIBLE
        }
    }

    // endregion

    // region Misc

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back button.
                onBackPressed(); true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns null, so this screen supplies no view model to BaseActivity.
     */
    override fun getBaseViewModel(): BaseViewModel? = null

    /**
     * Sends a named event to UXCam with the course id, adding the name only when it is non-null.
     */
    private fun logCourseEvent(eventName: String?, courseId: Int, courseName: String?) {
        val params = hashMapOf<String, Any>(
            "courseId" to courseId
        )

        courseName?.let { params["courseName"] = it }
        uxCamSingleton.logEvent(eventName, params)
    }
    // endregion
}
