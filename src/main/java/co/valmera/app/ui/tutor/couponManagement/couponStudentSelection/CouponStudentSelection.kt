/*
 * Shows a searchable, filterable and paged list of students whose rows can be checked, and turns
 * the choice into a coupon request sent through the injected presenter. Intent extras pick one of
 * three modes (create or edit a coupon, edit a coupon's student list, or a read-only details
 * view), and the mode changes the titles, the visible controls and what the submit button sends.
 * The presenter answers through the callbacks onStudentsLoaded, onGenericFiltersLoaded,
 * onCouponCreated and onCouponUpdated. Each search, filter, check, select-all and submit is added
 * as a JSON object to the shared events array. The whole array goes out with the submit request.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsHelper2 as UserStoreEvents
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ToolbarConfig
import co.valmera.app.ui.common.videostore.genericfilters.FilterItem
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_student_selection.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CouponStudentSelection : BaseActivity(), StudentSelectionAdapter.InteractionListener ,StudentSelectionMvpView{

    /**
     * Created in setUpRecyclerView. It is null until then, which is why every use goes through a
     * safe call.
     */
    private var adapter: StudentSelectionAdapter? = null
    @Inject
    lateinit var presenter: StudentSelectionPresenter<StudentSelectionMvpView>
    /**
     * A new dialog is built each time a row asks for student details.
     */
    var aboutStudentSheet: BottomSheetDialog? = null
    private var searchText: String? = null
    private var disposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null
    private var couponModel: CouponCreateModel?=null
    private var isEditCoupon=false
    private var isCourseEdit=false
    var couponCode: String?=null
    var isDetailsScreen=false

    /**
     * Shared filter definitions. The presenter fills this list through onGenericFiltersLoaded, the
     * filter sheet edits it, and applyFilters reads its current selections.
     */
    private val filters = ArrayList<FilterItem>()
    var genericFilterSheet: GenericFiltersSheet?=null
    /**
     * Maps each filter key to a bracketed value, such as "[3,7]" for chosen ids or "[10,50]" for a
     * range. It is passed with every student query.
     */
    private val selectedFilters:HashMap<String,String> = HashMap()
    private val gson = Gson()
    /**
     * Ordered log of user actions. It is never cleared, so a submit sends everything recorded
     * since the screen opened.
     */
    private var events=JsonArray()
    /**
     * Becomes false only in the details mode. The adapter reads it once to decide whether
     * checkboxes are shown.
     */
    var isShown=true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_student_selection)
        // Must come first, because the calls after it use the presenter.
        initPresenter()
        setupToolbar()
        loadStudents()
        logInitialFilterEvent()
        setupFilterClick()
        setupSearch()
        setupGenericFilters()
        // The JSON coupon passed in the extra. On submit it becomes the request body with the
        // events attached.
        couponModel=gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"),CouponCreateModel::class.java)
       isEditCoupon= intent.getBooleanExtra("PARAM_EDIT_COUPON",false)
        if (isEditCoupon)  this.supportActionBar?.title="Edit coupon code"
        isCourseEdit=intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT",false)
        if (isCourseEdit){
            this.supportActionBar?.title="Edit Student List"
            selectedStudents.text="Select Students"
            couponCode=intent.getStringExtra("PARAM_COUPON_CODE")
        }
        isDetailsScreen=intent.getBooleanExtra("COUPON_DETAILS_SCREEN",false)
        if (isDetailsScreen){
            button_container.visibility=View.GONE
            title_eligible.visibility=View.VISIBLE
            title_eligible.text="Student List"
            selectStudentsTag.visibility=View.GONE
            countSelectedLayout.visibility=View.GONE
            isShown=false
            this.supportActionBar?.title="Eligible Students"
        }
        // Runs after the mode checks so the adapter picks up isShown as already set by the details
        // mode.
        setUpRecyclerView()
        selectdeselectStudent.setOnClickListener {
            // The button's own label holds the toggle state, so both labels must match these
            // literals exactly.
            if (selectdeselectStudent.text.toString()=="Select All"){
                logEvent("SELECT_ALL","true")
                selectdeselectStudent.text="Deselect All"
                adapter?.selectAll()
                // The count is computed after selectAll, so it reads the adapter's count as
                // selectAll left it.
                adapter?.selectedCount = countAfterSelectAll()
            }
            else {
                logEvent("DESELECT_ALL","true")
                selectdeselectStudent.text="Select All"
                // Here the count is computed before deselectAll, so it uses the adapter's count
                // before clearing.
                adapter?.selectedCount = countAfterDeselectAll()
                adapter?.deselectAll()
            }
        }
        button.setOnClickListener {
            if (isCourseEdit){
                // In course-edit mode a missing coupon code makes the button do nothing.
                couponCode?.let { it1 ->
                    logEvent("SUBMIT","true")
                    presenter.onDataResponse(events, it1)
                }
            } else{
                presenter.onCouponCreated(buildCouponModel(), isEditCoupon)
            }
        }
    }
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        this.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            this.title = "Create Coupon Code"
        }
    }
    override fun onGenericFiltersLoaded(dataResponse: GenericFiltersModel) {
        filters.clear()
        // Filters are replaced only when the response has a non-empty list. Otherwise the list
        // stays cleared.
        if (dataResponse.getData()!=null && dataResponse.getData()!!.list!=null && dataResponse.getData()!!.list!!.size>0)
        filters.addAll(dataResponse.getData()!!.list!!)
    }
    private fun setupFilterClick() {
        tvFilter.setOnClickListener {
            genericFilterSheet?.setFilterItems(filters)
            genericFilterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }
    private fun setupSearch() {
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Every keystroke is pushed, trimmed. Nothing is emitted until the subject below
                // exists.
                searchSubject?.onNext(p0.toString().trim())
            }
        })

        searchSubject = PublishSubject.create<String>()

        // With the 750 ms debounce only text left unchanged for that long reaches onSearchText.
        // Typing "ab" quickly gives a single search for "ab".
        disposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ onSearchText(it) }, { onSearchError(it) })
    }
    private fun onSearchError(it: Throwable) {
        it.printStackTrace()
    }
    private fun onSearchText(searchQuery: String) {
        searchText = searchQuery
        logEvent("SEARCH",searchQuery)
        // Sends the current text and filters with true, unlike the paging call in the scroll
        // listener, which sends false.
        presenter.onCouponCreateResult(true, searchText, selectedFilters)
    }
    private fun setupGenericFilters() {
        genericFilterSheet = GenericFiltersSheet()
        presenter.showStudentList()
        genericFilterSheet?.setFiltersListener(object : GenericFiltersSheet.FiltersListener {
            override fun setFilters(list: ArrayList<FilterItem>) {
                filters.clear()
                filters.addAll(list)
                // Turns the sheet's selections into selectedFilters, logs them, then reloads the
                // list with the current search text.
                applyFilters(filters)
                logFilterEvent(selectedFilters)
                presenter.onCouponCreateResult(true, searchText, selectedFilters)
                }

        })
    }
    private fun logFilterEvent(selectedFilters: HashMap<String, String>?) {
        if (selectedFilters != null) {
            // These keys must match the filter keys the filter items report for their values to be
            // logged.
            val courseIds=parseIdList(selectedFilters["courseId"])
            val batchIds=parseIdList(selectedFilters["batchId"])
            val appDownloads=parseIdList(selectedFilters["appDownloadId"])
            var jsonbject=JsonObject()
            var data=JsonObject()
            data.addProperty("appDownloads", getAppDownloadsEventName(appDownloads))
            data.add("courses", courseIds)
            data.add("batches", batchIds)
            jsonbject.addProperty("event", "FILTER")
            // The nested object is stored as a string, so consumers receive "data" as serialized
            // JSON text.
            jsonbject.addProperty("data", data.toString())
            events.add(jsonbject)
        }
       }
    private fun logInitialFilterEvent() {
        var jsonbject=JsonObject()
        var data=JsonObject()
        // With no ids given, the name falls back to "APP_DOWNLOADS".
        data.addProperty("appDownloads", getAppDownloadsEventName(null))
        jsonbject.addProperty("event", "FILTER")
        jsonbject.addProperty("data", data.toString())
        events.add(jsonbject)
    }

    private fun applyFilters(filters: ArrayList<FilterItem>) {

        // Walks the shared filters list, which setFilters has just refilled with the sheet's
        // items.
        for (filterItem in this.filters) {
            if (filterItem.getSelectedIds().isNotEmpty()) {
                val keys = HashSet(filterItem.getSelectedIds().keys)
                // HashSet toString gives "[1, 2]" and removing spaces stores "[1,2]". Id order
                // follows the set, not the order of selection.
                selectedFilters[filterItem.getFilterKey()] =
                    keys.toString().replace(" ", "")
            } else if (filterItem.type.equals("range", true)) {
                // A range is stored only when max is non-zero and min or max differs from the
                // defaults. Min 10 and max 50 against defaults 0 and 100 give "[10,50]".
                if (filterItem.max != 0 && (filterItem.min != filterItem.getDefaultMin() || filterItem.max != filterItem.getDefaultMax())) {
                    val filter = "[" + filterItem.min + ","+filterItem.max+"]"
                    selectedFilters[filterItem.getFilterKey()] = filter
                } else selectedFilters.remove(filterItem.getFilterKey())
            } else selectedFilters.remove(filterItem.getFilterKey())

        }

    }
    private fun setUpRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter =  StudentSelectionAdapter(this) {
            showAboutStudentsSheet()
        }
        adapter?.checkboxVisible = isShown
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // This is a zero-based index. With 20 items the end is reached when it is 19.
                val visibleItemCount = layoutManager.findLastVisibleItemPosition()

                // The presenter checks stop a second page request while one is running or when it
                // does not allow one.
                if (visibleItemCount + 1 == recyclerView.adapter?.itemCount && !presenter.isSubmitting() && presenter.canSubmit())
                    presenter.onCouponCreateResult(false,searchText,selectedFilters)
            }
        })
    }
    /**
     * loadCount lets totalStudentCount be set only on the first initial load. Later searches and
     * filters update only selectedCount.
     */
    var loadCount = 0
    var selectedCount = 0
    var totalStudentCount = 0
    private fun loadStudents() {
        presenter.onCouponCreateResult(true, searchText, selectedFilters)
    }


    override fun onStudentsLoaded(isInitialLoad: Boolean, couponCreateModel: StudentListResponse?) {
        if(isInitialLoad) {
            if (loadCount == 0) {
                loadCount++
                selectedCount = couponCreateModel?.studentData?.studentsCount ?: 0
                totalStudentCount= selectedCount
            } else {
                selectedCount = couponCreateModel?.studentData?.studentsCount ?: 0
            }

            adapter?.selectedCount
            adapter?.setStudents(couponCreateModel?.studentData?.list)
            // Each fresh load resets the toggle, since the new rows start from the adapter's new
            // list.
            selectdeselectStudent.text ="Select All"
            selectedStudents.text="Eligible Students"
            if (isDetailsScreen){
                // Shows the count from the first load even after a search narrows the list.
                title_eligible.text="Student List"+" ("+totalStudentCount+")"
            }
        } else {
            adapter?.addStudents(couponCreateModel?.studentData?.list)
        }

    }
    override fun onStudentSelected(studentId: String) {
        logEvent("CHECK",studentId)
    }
    override fun onStudentDeselected(studentId: String) {
        logEvent("UNCHECK",studentId)
    }
    override fun onSelectedCountChanged(selectedCount: Int) {
    }

    override fun getBaseToolbarConfig(): ToolbarConfig? = null

    private fun countAfterSelectAll():Int{
        val selectedst=adapter?.selectedCount ?: 0
        // Adds the server count to the adapter's count and caps the sum at the total. With total
        // 100, server 30 and adapter 80, the sum is 110, so 100 is returned.
        val countCheck=selectedCount+selectedst
        if (countCheck>totalStudentCount){
            return totalStudentCount
        }
        else  {
            return selectedCount+selectedst
        }

    }
    private fun countAfterDeselectAll():Int{
        val selectedst=adapter?.selectedCount ?: 0
        // Returns the absolute difference. With server 30 and adapter 80 this gives 50.
        return Math.abs(selectedCount-selectedst)
    }

    override fun onCouponCreated(couponCreateModel: CouponBaseModel?) {
        if (couponCreateModel!=null) {
            if (isEditCoupon) {
                // Analytics errors are caught so the toast and navigation still happen.
                try {
                    val map=HashMap<String,Any>()
                    map["ACTION"]="Coupon code edit done"
                    map["couponCode"] = couponModel?.code.toString()
                    UserStoreEvents.logStoreBaseEvent(this,map)
                } catch (e:java.lang.Exception){

                }
                showToast("Coupon code updated successfully")

            }
            else {
                try {
                    val map=HashMap<String,Any>()
                    map["ACTION"]="Coupon code created"
                    UserStoreEvents.logStoreBaseEvent(this,map)
                } catch (e:java.lang.Exception){

                }
                showToast("Coupon code created successfully")
            }
            // On success, in both create and edit modes, the screen opens the coupon's details as
            // editable.
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponModel?.code.toString())
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } else {
            showToast("Something went wrong")
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val skip = menu.findItem(R.id.option_1)
        // The menu's single option is relabelled as the skip action.
        skip?.title = "Skip"
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
              showSkipDialog()
                return true
            }
        }
        super.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }
    private fun showSkipDialog() {
        val alertDialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.coupon_skip_students))
            .setCancelable(false)
            .setPositiveButton("SELECT STUDENTS") { dialog, _ ->
                dialog?.dismiss()
            }
            .setNegativeButton("SKIP, ANYWAY") { dialog, _ ->
                try {
                    val map=HashMap<String,Any>()
                    map["ACTION"]="Coupon code private student skip click"
                    UserStoreEvents.logStoreBaseEvent(this,map)
                } catch (e:java.lang.Exception){

                }
                // Skipping sends the coupon with appliedFiltersUsers cleared and without logging a
                // SUBMIT event.
                presenter.onCouponCreated(buildCouponModel(true), isEditCoupon)
                dialog?.dismiss()
            }.create()
        if (alertDialog.isShowing.not())
            alertDialog.show()
    }
    private fun buildCouponModel(skipStudents: Boolean = false): CouponCreateModel? {
        if (skipStudents){
            couponModel?.appliedFiltersUsers=null

        } else {
            // Logged before the array is attached, so the submit itself is the last event sent.
            logEvent("SUBMIT","true")
            couponModel?.appliedFiltersUsers = events
        }


        return couponModel
    }
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val skipItem = menu?.findItem(R.id.option_1)
        // Skip is offered only when creating or editing a coupon, never in the course-edit or
        // details modes.
        skipItem?.isVisible = !isCourseEdit && !isDetailsScreen
        return true
    }
    override fun onDestroy() {
        // Stops the debounced search so a late emission cannot reach the presenter after the
        // screen is gone.
        disposable?.apply {
            if (!isDisposed)
                dispose()
        }

        super.onDestroy()
    }
    private fun initPresenter(){
        getActivityComponent().inject(this)
        // Attaches this activity as the view the presenter reports back to.
        presenter.onAttach(this)
    }
    private fun showAboutStudentsSheet() {
        aboutStudentSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_about_student, null)
        aboutStudentSheet?.setContentView(view)
        val cancel = view.findViewById<Button>(R.id.cancel)
        val studentName = view.findViewById<TextView>(R.id.studentName)
        val courses = view.findViewById<TextView>(R.id.courses)
        val batches = view.findViewById<TextView>(R.id.batches)
        // Shows whatever name, courses and batches the adapter currently holds for the row that
        // opened the sheet.
        studentName.text = adapter?.studentName
        val coursesList = adapter?.courseNames
        val batchesList = adapter?.batchNames
        val courseString = getString(coursesList)
        val batchString = getString(batchesList)
        courses.text = courseString
        batches.text = batchString
        cancel.setOnClickListener {
            aboutStudentSheet?.dismiss()
        }
        aboutStudentSheet?.show()
    }
    /**
     * Joins names with ", ". For example, ["Math","Physics","Chem"] gives "Math, Physics, Chem",
     * while null or empty gives "".
     */
    private fun getString(courseNames: ArrayList<String>?): String? {
        val courseStringBuilder = StringBuilder("")
        if (courseNames.isNullOrEmpty()) {

        } else if (courseNames.size == 1) {
            courseStringBuilder.append(courseNames[0] ?: "")
        } else {
            for (x in 0 until courseNames.size - 1) {
                courseStringBuilder.append("${courseNames[x]}, ")
            }
            courseStringBuilder.append("${courseNames[courseNames.size - 1]}")
        }
        return courseStringBuilder.toString()
    }
    private fun logEvent(event:String,data:String){
        val jsonObject=JsonObject()
        jsonObject.addProperty("event",event)
        jsonObject.addProperty("data", data)
        // Appends every action in call order. Repeated checks of the same student are all kept.
        events.add(jsonObject)
    }
    private fun parseIdList(list: String?): JsonArray {
        val arr=JsonArray()
        if (list!=null && !list.isNullOrEmpty()){
            // Strips the surrounding brackets that applyFilters added, then splits on commas.
            // "[3,7]" gives ids "3" and "7".
            val string=list.substring(1, list.length - 1)
            val ids: List<String> = string.split(",")
            ids.forEach {
                arr.add(it)
            }
        }
        return arr
    }
    // The last id in the list decides the event name
    private fun getAppDownloadsEventName(appDownloads: JsonArray?): String {
        var num="APP_DOWNLOADS"
        if (appDownloads!=null) {
            for (pos in appDownloads){
                // Each element's toString keeps the JSON quotes, as in "\"2\"". The substring
                // removes them, leaving 2.
                val id=pos.toString()
                num=id.substring(1, pos.toString().length - 1)
            }
        }
        // Only an id of "2" maps to "NEW_APP_DOWNLOADS". An empty array keeps the default
        // "APP_DOWNLOADS".
        return if (num=="2") "NEW_APP_DOWNLOADS" else "APP_DOWNLOADS"
    }
    override fun onCouponUpdated(couponCreateModel: CouponBaseModel?) {
        if (couponCreateModel!=null) {

            showToast("Coupon students updated successfully")
            val intent = Intent(this, CouponDetails::class.java)
            // Uses the coupon code from the intent extra, which is set only in course-edit mode.
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        }
        else {
            showToast("Something went wrong")
        }
    }

    companion object
}
