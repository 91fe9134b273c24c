/*
 * Lets the user pick students from a batch and return the choice to the caller, or pick a
 * homework's students and bulk-approve them. onCreate reads the intent extras, wires up search,
 * the list and the Done button, then asks the presenter for the first page. The presenter answers
 * through showStudents or showHomeworkStudents, which replace or append rows in
 * StudentSelectionAdapter. Selection is held as an all-selected flag plus explicit selected and
 * deselected id lists, copied from the adapter when Done is tapped. Debounced search and reaching
 * the end of the list both re-query the presenter. In approve mode a bottom sheet collects the SMS
 * choice before approveAssignment runs, and onBulkApproved closes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_select_homework_student.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SelectHomeworkStudentActivity : BaseActivity(), SelectStudentView {

    companion object {
        private const val EXTRA_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val EXTRA_HOMEWORK_ID = "EXTRA_HOMEWORK_ID"
        private const val EXTRA_IS_ALL_SELECTED = "EXTRA_IS_ALL_SELECTED"
        private const val EXTRA_SELECTED_ITEMS = "EXTRA_SELECTED_ITEMS"
        private const val EXTRA_UNSELECTED_ITEMS = "EXTRA_UNSELECTED_ITEMS"
        private const val EXTRA_IS_APPROVE = "EXTRA_IS_APPROVE"
        private const val EXTRA_TOTAL_STUDENTS_COUNT = "EXTRA_TOTAL_STUDENTS_COUNT"
        /**
         * Sent as the ACTION analytics attribute when a bulk approval succeeds.
         */
        private const val ACTION_APPROVE = "Students assignment bulk approve"
    }

    /**
     * Set only from EXTRA_BATCH_CODE; every batch-mode fetch force-unwraps it.
     */
    private var batchCode: String? = null
    private var subscription: Disposable? = null
    /**
     * Receives each trimmed query change; setupSearchView debounces it into fetches.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var statusBottomSheet: BottomSheetDialog? = null
    /**
     * In all-selected mode every student counts as chosen except the ids in unselectedItems.
     */
    private var isAllSelected = false
    /**
     * Mirrors the adapter's last onAllSelectedChanged report and drives the SELECT ALL / UNSELECT
     * ALL labels.
     */
    private var selectAllChecked = false

    @Inject
    lateinit var presenter: SelectStudentPresenter<SelectStudentView>

    private var adapter: StudentSelectionAdapter? = null
    /**
     * Comes from the caller's extra and is shown in the header and the sheet's assigned count;
     * totalStudents below comes from the homework response and feeds the approval counts.
     */
    private var totalStudentsCount = 0
    private var totalStudents = 0
    private var isApprove = false
    private var tvSubmittedBy: TextView? = null
    private var tvApproved: TextView? = null
    /**
     * -1 is the value used when no homework id is supplied.
     */
    private var homeworkId: Int = -1
    /**
     * Seeded from the intent extras, pushed into the adapter, then overwritten from the adapter's
     * ids on Done.
     */
    private var selectedItems = ArrayList<Int>()
    private var unselectedItems = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_homework_student)

        setupPresenter()
        setupToolbar()
        // A batch code takes precedence over a homework id when both extras are present.
        when {
            intent.hasExtra(EXTRA_BATCH_CODE) -> {
                batchCode = intent.getStringExtra(EXTRA_BATCH_CODE)
            }
            intent.hasExtra(EXTRA_HOMEWORK_ID) -> {
                homeworkId = intent.getIntExtra(EXTRA_HOMEWORK_ID, -1)
            }
            else -> {
                finish()
            }
        }
        if (intent.hasExtra(EXTRA_IS_ALL_SELECTED)) {
            isAllSelected = intent.getBooleanExtra(EXTRA_IS_ALL_SELECTED, false)
        }
        if (intent.hasExtra(EXTRA_SELECTED_ITEMS)) {
            val selectedItems = intent.getIntegerArrayListExtra(EXTRA_SELECTED_ITEMS) ?: arrayListOf()
            this.selectedItems?.addAll(selectedItems)
        }
        if (intent.hasExtra(EXTRA_UNSELECTED_ITEMS)) {
            val unselectedItems = intent.getIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS) ?: arrayListOf()
            this.unselectedItems?.addAll(unselectedItems)
        }
        if (intent.hasExtra(EXTRA_TOTAL_STUDENTS_COUNT)) {
            totalStudentsCount = intent.getIntExtra(EXTRA_TOTAL_STUDENTS_COUNT, 0)
        }
        if (intent.hasExtra(EXTRA_IS_APPROVE)) {
            isApprove = intent.getBooleanExtra(EXTRA_IS_APPROVE, false)
        }
        // Tapping anywhere in the search row expands the collapsed SearchView and hides the
        // placeholder label.
        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }
        setupSearchView()
        setupRecyclerView()
        btnDone.setOnClickListener { onDoneClicked() }

        // Approve mode shows the header toggle, builds the bottom sheet and loads homework
        // students. Otherwise students are loaded by batch. true requests a progress indicator,
        // and a null query means unfiltered.
        if (isApprove) {
            llSelectionHeader.visibility = View.VISIBLE
            tvSelectUnselectAll.setOnClickListener {
                toggleSelectAll()
            }
            setupBottomSheet()
            tvStudentsCount.text = "STUDENTS (${totalStudentsCount})"
            btnDone.text = "Approve"
            presenter.fetchStudentsByHomework(homeworkId, true, null)
        } else {
            presenter.fetchStudentsByBatch(batchCode!!, true, null)
        }
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar);
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Select student(s)"
    }

    /**
     * Built once, in approve mode only. tvSubmittedBy and tvApproved are kept in fields so
     * onDoneClicked can fill them just before showing the sheet.
     */
    private fun setupBottomSheet() {
        statusBottomSheet = BottomSheetDialog(this)
        val view: View = layoutInflater.inflate(R.layout.layout_assignment_status_bottom_sheet, null);

        val tvAssigned: TextView = view.findViewById(R.id.tv_assigned)
        tvSubmittedBy = view.findViewById(R.id.tv_submittedBy)
        tvApproved = view.findViewById(R.id.tv_approved)
        val cbSendSMS: CheckBox = view.findViewById(R.id.cb_send_sms)
        val btnApply: Button = view.findViewById(R.id.btn_apply)

        tvAssigned.text = totalStudentsCount.toString()

        statusBottomSheet?.setContentView(view)

        // Apply sends the lists captured by onDoneClicked, with the SMS checkbox mapped to 1 or 0
        // as the notification flag.
        btnApply.setOnClickListener {
            statusBottomSheet?.dismiss()
            presenter.approveAssignment(homeworkId, selectedItems, unselectedItems, isAllSelected, if (cbSendSMS.isChecked) 1 else 0)
        }
    }

    private fun setupSearchView() {
        // search_plate is the SearchView's inner query strip; it is painted white here.
        val searchSrcText = search_view.findViewById<View>(R.id.search_plate)
        searchSrcText.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        search_view.setOnSearchClickListener { tv_search.visibility = View.GONE }
        // Restores the placeholder label; returning false lets the SearchView perform its default
        // close behaviour.
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE;
            false
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            // Only pushes to the subject; the debounced subscriber does the fetching.
            override fun onQueryTextChange(s: String): Boolean {
                searchSubject?.onNext(s.trim())
                return true
            }
        })

        // debounce keeps only the value that stays unchanged for 750 ms, so quickly typing "ann"
        // yields a single refreshing fetch for "ann". Results are observed on the main thread and
        // go to the homework or batch fetch depending on mode.
        searchSubject = PublishSubject.create()
        subscription = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (isApprove)
                        presenter.fetchStudentsByHomework(homeworkId, true, it)
                    else
                        presenter.fetchStudentsByBatch(batchCode!!, true, it)
                }, {
                    it.printStackTrace()
                })
    }


    private fun setupRecyclerView() {
        adapter = StudentSelectionAdapter(ArrayList())
        // The adapter reports whether everything is selected. The activity stores the flag,
        // rebuilds the options menu so its label updates, and relabels the header toggle.
        adapter?.setListener(object : StudentSelectionAdapter.OnSelectionChangeListener {
            override fun onAllSelectedChanged(allSelected: Boolean) {
                selectAllChecked = allSelected
                invalidateOptionsMenu()
                tvSelectUnselectAll.text = if (allSelected) "UNSELECT ALL" else "SELECT ALL"
            }
        })

        // The caller's prior choice is loaded into the adapter before setAllSelected, so the list
        // opens in that state.
        selectedItems.forEach {
            adapter?.selectedIds?.add(it)
        }

        unselectedItems.forEach {
            adapter?.deSelectedIds?.add(it)
        }
        adapter?.setAllSelected(isAllSelected)

        rv_select_students.layoutManager = LinearLayoutManager(this)
        rv_select_students.adapter = adapter

        // Paging: when the last row becomes visible and the presenter is neither loading nor out
        // of pages, the next page is requested with refresh false and the current query. For
        // example, with 20 rows loaded, a last visible position of 19 gives 19 + 1 == 20 and
        // triggers a fetch.
        rv_select_students.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                val adapter = recyclerView.adapter ?: return

                if (lastPosition + 1 == adapter.itemCount) {
                    if (!presenter.isLoading() && presenter.hasMorePages()) {
                        if (isApprove)
                            presenter.fetchStudentsByHomework(homeworkId, false, search_view.query?.toString())
                        else presenter.fetchStudentsByBatch(batchCode!!, false, search_view.query?.toString())
                    }
                }
            }

        })
    }

    /**
     * Outside all-selected mode, an empty adapter selection stops here with a toast.
     */
    private fun onDoneClicked() {
        if (!isAllSelected) {
            val selectedIds = adapter?.selectedIds
            if (selectedIds?.isEmpty() == true) {
                showToast("Please select student(s) first!")
                return
            }
        }

        val data = Intent()

        // The adapter's id sets are copied into the field lists, which both the result extras and
        // approveAssignment read.
        selectedItems.clear()
        adapter?.selectedIds?.forEach {
            selectedItems.add(it)
        }

        unselectedItems.clear()
        adapter?.deSelectedIds?.forEach {
            unselectedItems.add(it)
        }

        // Approve mode only fills and shows the sheet; the request itself is sent from its Apply
        // button. Batch mode returns the three extras with RESULT_OK if at least one student
        // counts as selected.
        if (isApprove) {
            val selectedStudentCount = getApprovedCount()
            tvSubmittedBy?.text = totalStudents.toString()
            tvApproved?.text = selectedStudentCount.toString()
            if (statusBottomSheet != null)
                statusBottomSheet?.show()
        } else {
            if (getSelectedCount() > 0) {
                data.putExtra(EXTRA_IS_ALL_SELECTED, isAllSelected)
                data.putExtra(EXTRA_SELECTED_ITEMS, selectedItems)
                data.putExtra(EXTRA_UNSELECTED_ITEMS, unselectedItems)

                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                showToast("Please select student(s) first!")
            }
        }
    }

    /**
     * In all-selected mode the count is the total minus the exceptions, e.g. 30 students with 4
     * deselected gives 26. Otherwise it is the number of explicit ids.
     */
    private fun getSelectedCount(): Int {
        return if (isAllSelected) {
            if (unselectedItems.size > 0) {
                totalStudentsCount - unselectedItems.size
            } else {
                totalStudentsCount
            }
        } else {
            if (selectedItems.size == totalStudentsCount) {
                totalStudentsCount
            } else {
                selectedItems.size
            }
        }
    }

    /**
     * Same rule as getSelectedCount but based on totalStudents from the homework response. Its
     * value is shown in the sheet and reported to analytics.
     */
    private fun getApprovedCount(): Int {
        return if (isAllSelected) {
            if (unselectedItems.size > 0) {
                totalStudents - unselectedItems.size
            } else {
                totalStudents
            }
        } else {
            selectedItems.size
        }
    }

    /**
     * option_1 is the toolbar select-all toggle. It is hidden in approve mode, where
     * tvSelectUnselectAll serves instead. Its label follows selectAllChecked each time
     * invalidateOptionsMenu rebuilds the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val selectAllAction = menu.findItem(R.id.option_1)
        if (isApprove) {
            selectAllAction.isVisible = false
        }
        selectAllAction?.title = if (selectAllChecked) "UNSELECT ALL" else "SELECT ALL"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                this.onBackPressed()
                return true
            }
            R.id.option_1 -> {
                toggleSelectAll()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * While a search query is active the adapter is in item mode and toggles the visible rows
     * itself. Otherwise the activity switches all-selected mode to the opposite of the current
     * state and refreshes the labels.
     */
    private fun toggleSelectAll() {
        if (adapter?.itemMode == true) {
            adapter?.selectAllStudents(!selectAllChecked)
        } else {
            isAllSelected = !selectAllChecked
            updateSelectAllUi(isAllSelected)
        }
    }

    /**
     * The labels follow selectAllChecked, which the adapter listener maintains, not the argument;
     * the argument only goes to the adapter.
     */
    private fun updateSelectAllUi(allSelected: Boolean) {
        if (selectAllChecked) {
            toolbar.menu.findItem(R.id.option_1).title = "UNSELECT ALL"
            tvSelectUnselectAll.text = "UNSELECT ALL"
        } else {
            toolbar.menu.findItem(R.id.option_1).title = "SELECT ALL"
            tvSelectUnselectAll.text = "SELECT ALL"
        }
        adapter?.selectAllStudents(allSelected)
    }

    override fun showStudents(refresh: Boolean, studentBaseModels: ArrayList<StudentBaseModel>) {
        // itemMode is recomputed on every response from whether the search box holds text.
        adapter?.itemMode = !TextUtils.isEmpty(search_view.query)
        // A refresh replaces the rows and re-evaluates the select-all state, swapping the button
        // row for the empty view when nothing came back. Later pages are appended.
        if (refresh) {
            when {
                studentBaseModels.size == 0 -> {
                    ll_no_data.visibility = View.VISIBLE
                    button_container.visibility = View.GONE
                }
                else -> {
                    ll_no_data.visibility = View.GONE
                    button_container.visibility = View.VISIBLE
                }
            }
            adapter?.replaceStudents(studentBaseModels)
            adapter?.notifySelectAllState()
        } else {
            adapter?.appendStudents(studentBaseModels)
        }
    }

    /**
     * Same flow for homework responses, which also set totalStudents and the header count. A null
     * model or a null student list leaves the screen unchanged.
     */
    override fun showHomeworkStudents(refresh: Boolean, model: AssignmentStudentDetailsModel?) {
        adapter?.itemMode = !TextUtils.isEmpty(search_view.query)
        if (model != null) {
            totalStudents = model.totalStudents
            tvStudentsCount.text = "Students (${totalStudents})"
            model.students?.let {
                if (refresh) {
                    when {
                        it.size == 0 -> {
                            ll_no_data.visibility = View.VISIBLE
                            button_container.visibility = View.GONE
                        }
                        else -> {
                            ll_no_data.visibility = View.GONE
                            button_container.visibility = View.VISIBLE
                        }
                    }
                    adapter?.replaceStudents(it)
                    adapter?.notifySelectAllState()
                } else {
                    adapter?.appendStudents(it)
                }
            }
        }
    }

    /**
     * Runs after a successful bulk approval. It records analytics, returns RESULT_OK with no data
     * and closes the screen.
     */
    override fun onBulkApproved() {
        trackAction(ACTION_APPROVE, homeworkId, getApprovedCount())
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The third argument is stored under batchId; onBulkApproved passes the approved count there.
     * Any exception from analytics is logged and never reaches the caller.
     */
    private fun trackAction(action: String, assignmentId: Int, batchId: Int) {
        try {
            val attributes = HashMap<String, Any>()
            attributes["ACTION"] = action
            attributes["batchId"] = batchId
            attributes["assignmentId"] = assignmentId
            AnalyticsManager.trackEvent(attributes, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun getCustomToolbar(): BaseViewModel? {
        return null
    }
}
