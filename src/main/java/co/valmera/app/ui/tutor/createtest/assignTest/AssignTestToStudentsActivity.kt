/*
 * Lets a tutor pick which students of a batch receive a test and returns that choice to the
 * calling screen. The batch code and any earlier selection arrive as intent extras, are copied
 * into the selectedIds and unselectedIds sets and then seeded into StudentSelectAdapter. The
 * presenter loads students page by page and calls showStudents and setTotalStudentCount back.
 * Selection is tracked in one of two modes held in isAllSelected: everyone except unselectedIds,
 * or only selectedIds. Scrolling to the end fetches the next page, a debounced search restarts the
 * list, and Done copies the adapter's sets back and returns them in the result intent.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_assign_test_to_students.*
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AssignTestToStudentsActivity : BaseActivity(), StudentListView {

    @Inject
    lateinit var presenter: AssignTestPresenter<StudentListView>


    private lateinit var studentListAdapter: StudentSelectAdapter
    private var timer: Timer? = null

    /**
     * Total across all pages as reported by the presenter, not just the loaded rows;
     * getSelectedCount subtracts from it in all-selected mode.
     */
    private var totalStudentCount: Int = 0
    /**
     * Selection sets owned by the activity. They hold the incoming selection until setupViews
     * copies it into the adapter, and are overwritten from the adapter only when Done is pressed.
     */
    private val selectedIds = mutableSetOf<Int>()
    private val unselectedIds = mutableSetOf<Int>()
    /**
     * Selection mode checked through ViewUtils.isYes; it decides whether unselectedIds or
     * selectedIds describes the choice. It is overwritten from PARAM_IS_ALL_SELECTED and flipped
     * by toggleSelectAll.
     */
    private var isAllSelected: Int = 1
    private var batchCode : String? = null

    /**
     * Last state reported by the adapter's onAllSelectionChanged callback; toggleSelectAll inverts
     * it.
     */
    private var selectAllFlag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_test_to_students)

        // Without a batch code nothing can be loaded, so the screen closes. In that case
        // setupViews never runs, so the presenter is neither injected nor attached.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null) {
            showError("Error in fetching students of this batch !!")
            finish()
        } else {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            if (intent.hasExtra("PARAM_SELECTED_IDS")) {
                // Previous choice passed back by the caller, so reopening the screen restores it.
                selectedIds.addAll(intent.getIntegerArrayListExtra("PARAM_SELECTED_IDS") ?: mutableListOf())
            }
            if (intent.hasExtra("PARAM_UNSELECTED_IDS")) {
                unselectedIds.addAll(intent.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS") ?: mutableListOf())
            }
            if (intent.hasExtra("PARAM_IS_ALL_SELECTED")) {
                isAllSelected = intent.getIntExtra("PARAM_IS_ALL_SELECTED", AppConstants.YesNo.YES.value)
            }
            setupViews()
        }
    }

    private fun injectDependencies() {
        // Binding and injection must happen before anything touches presenter, which is lateinit
        // and would throw if read earlier.
        setUnBinder(ButterKnife.bind(this))
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null

    fun setupViews() {
        injectDependencies()
        setupToolbar()
        setupSearch()
        // The adapter starts empty; rows arrive through showStudents once the first load at the
        // end of this method returns.
        studentListAdapter = StudentSelectAdapter(arrayListOf(), object: StudentSelectAdapter.SelectionListener{

            override fun onAllSelectionChanged(isSelectAll: Boolean) {
                selectAllFlag = isSelectAll
                updateSelectAllText(isSelectAll)
            }

        })
        // Seeds the adapter's own sets with the incoming selection before any rows load, so
        // restored students show as selected.
        selectedIds.forEach {
            studentListAdapter.getSelectedIds().add(it)
        }
        unselectedIds.forEach {
            studentListAdapter.getUnselectedIds().add(it)
        }
        studentListAdapter.setSingleSelect(ViewUtils.isYes(isAllSelected))
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = studentListAdapter

        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastItem = layoutManager.findLastVisibleItemPosition()
                val adapter = recyclerView.adapter

                // Loads the next page when the last row is visible and no request is in flight,
                // e.g. 20 items with last visible position 19. The loading check stops repeated
                // scroll events from firing duplicate requests.
                if (adapter != null && lastItem + 1 == adapter.itemCount && !presenter.isLoading()) {
                    if (presenter.hasMorePages()) {
                        // Keeps the current search text so further pages stay filtered; reset
                        // false appends rather than replaces.
                        fetchStudents(search_view.query?.toString(), false)
                    }
                }
            }
        })

        b_done.setOnClickListener(::onDoneClicked)
        tv_selectAll_students.setOnClickListener(::onSelectAllClicked)

        // Requests the first page with no filter; reset true replaces the list.
        fetchStudents(null, true)
    }

    private fun onDoneClicked(view: View) {
        submitSelection()
    }

    private fun onSelectAllClicked(view: View) {
        toggleSelectAll()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Select student(s)"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    private fun setupSearch() {
        timer = Timer()
        val handler = Handler()

        val searchPlateId = search_view.findViewById<View>(R.id.search_plate)

        searchPlateId.setBackgroundColor(resources.getColor(R.color.white))

        // Hides the tv_search label while the search field is expanded and shows it again on
        // close. Returning false lets SearchView perform its default close.
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            false
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every keystroke goes to the subject; the debounce below turns a burst of typing into
            // one request.
            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText.trim())
                return true
            }
        })

        searchSubject = PublishSubject.create()
        // Emits only after 750 ms without a new change. It then delivers on the main thread
        // because the handler updates the list; errors are only printed.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ onSearchTextChanged(it) }, { e -> logError(e) })

    }

    /**
     * A new query always resets the list to the first page.
     */
    private fun onSearchTextChanged(s: String?) {
        fetchStudents(s, true)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    fun fetchStudents(search: String?, reset: Boolean) {
        presenter.loadStudents(batchCode, reset, search)
    }

    /**
     * In selected-only mode an empty adapter selection is rejected at once. Otherwise the
     * adapter's sets are copied into the activity's, and a result is returned only when
     * getSelectedCount is positive.
     */
    private fun submitSelection() {
        if (ViewUtils.isNo(isAllSelected)) {
            if (studentListAdapter.getSelectedIds().isEmpty()) {
                showToast("Please select student(s) first!")
                return
            }
        }

        val intent = Intent()

        selectedIds.clear()
        studentListAdapter.getSelectedIds().forEach {
            selectedIds.add(it)
        }

        unselectedIds.clear()
        studentListAdapter.getUnselectedIds().forEach {
            unselectedIds.add(it)
        }

        val firstStudent: String? = getFirstStudentName()
        timber.log.Timber.d("Sending data\n" +
                " Selected Ids: $selectedIds \n" +
                "UnSelectedIds: $unselectedIds\n" +
                "firstStudent: $firstStudent\n" +
                "allSelected: $isAllSelected\n" +
                "totalStudent: $totalStudentCount")

        if (getSelectedCount() > 0) {
            // Uses the same extra keys that onCreate reads, so a caller that passes this result
            // back reopens the screen with the same selection.
            intent.putIntegerArrayListExtra("PARAM_SELECTED_IDS", ArrayList(selectedIds))
            intent.putIntegerArrayListExtra("PARAM_UNSELECTED_IDS", ArrayList(unselectedIds))
            intent.putExtra("FIRST_SELECTED_STUDENT", firstStudent)
            intent.putExtra("PARAM_IS_ALL_SELECTED", isAllSelected)
            intent.putExtra("PARAM_STUDENT_COUNT", totalStudentCount)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showToast("Please select student(s) first!")
        }
    }

    /**
     * get first student name from selected ids list
     * @return Student Name, null if no student exist
     */
    private fun getFirstStudentName(): String? {
        // Searches only students already loaded into the adapter, so it returns null when no
        // matching student is on a fetched page.
        val flag = ViewUtils.isYes(isAllSelected)
        if (flag) {
            return studentListAdapter.getStudents().firstOrNull {
                !unselectedIds.contains(it.studentId)
            }?.name
        } else {
            return studentListAdapter.getStudents().firstOrNull {
                selectedIds.contains(it.studentId)
            }?.name
        }
    }

    /**
     * get selected student count
     * @return Selected Student count
     */
    private fun getSelectedCount(): Int {
        // All-selected mode counts the total minus exclusions, e.g. 40 students with 3 unselected
        // gives 37. Otherwise the count is the size of selectedIds.
        return if (ViewUtils.isYes(isAllSelected)) {
            if (unselectedIds.size > 0) totalStudentCount - unselectedIds.size
            else totalStudentCount
        } else {
            if (selectedIds.size == totalStudentCount) {
                totalStudentCount
            } else {
                selectedIds.size
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow closes without setResult, so the caller receives RESULT_CANCELED.
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun showStudents(reset: Boolean, studentList: List<StudentBaseModel>) {
        // Tells the adapter whether a search query is active before the rows change.
        studentListAdapter.setSelectAll(!TextUtils.isEmpty(search_view.query))
        // A reset replaces the rows and recomputes the select-all state for the new list;
        // otherwise the page is appended.
        if (reset) {
            studentListAdapter.setStudents(studentList)
            studentListAdapter.updateSelectAllState()
        } else {
            studentListAdapter.addStudents(studentList)
        }
    }

    /**
     * Called by the presenter; getSelectedCount relies on this value covering all pages.
     */
    override fun setTotalStudentCount(count: Int) {
        totalStudentCount = count
    }

    private fun toggleSelectAll() {
        // Outside the adapter's isSelectAll state, the activity-wide mode in isAllSelected flips
        // and is pushed into the adapter. Inside that state only the adapter toggles, and
        // isAllSelected is left unchanged.
        if (!studentListAdapter.isSelectAll()) {
            isAllSelected = ViewUtils.toYesNo(!selectAllFlag)
            studentListAdapter.toggleAll(ViewUtils.isYes(isAllSelected))
        } else {
            studentListAdapter.toggleAll(!selectAllFlag)
        }
    }

    private fun updateSelectAllText(isSelected: Boolean) {
        tv_selectAll_students.text = (if (isSelected) getString(R.string.unselect_all) else getString(R.string.select_all)).toUpperCase(Locale.getDefault())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the debounced search so a pending emission cannot call into the presenter after
        // destruction.
        if (searchDisposable != null && !searchDisposable!!.isDisposed) {
            searchDisposable?.dispose()
        }
    }

    companion object {

    }
}
