/*
 * Lets the user pick courses from a paged, searchable list and hands the chosen ones back to the
 * caller. onCreate reads the entity id and any preselected courses from the intent, then wires the
 * view model, search box, list and LiveData observer in that order. Each successful response
 * carries a Pair whose first value says whether the adapter replaces its items or appends to them.
 * Typed queries are debounced on a Timer thread and posted back to the main thread through
 * handler. Scrolling to the bottom fetches more, and the proceed button returns the adapter's
 * selected models with RESULT_OK.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.liveClasses.CourseListLiveViewModel
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_course_list_live.*
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class CourseListLiveActivity : BaseActivity(), CourseListLiveAdapter.CourseListAdapterListener {

    /**
     * Stays -1 when the intent has no PARAM_ENTITY_ID, and is handed to the adapter, which locks
     * the row whose courseId matches it.
     */
    private var entityId = -1
    /**
     * Courses preselected by the caller; onCreate replaces null with an empty list, so the !! in
     * setupRecyclerView cannot fail.
     */
    private var liveCourseList: ArrayList<LiveCourseModel>? = null
    /**
     * Every fetch passes this same value, both the initial load and the later scroll and search
     * loads.
     */
    private val startPage = 1
    private lateinit var courseListLiveAdapter: CourseListLiveAdapter
    /**
     * A cancelled java.util.Timer cannot schedule again, so onQueryTextChange builds a new one
     * before each delayed search.
     */
    private var timer = Timer()
    private lateinit var viewModel: CourseListLiveViewModel
    /**
     * Created while the activity is constructed on the main thread, so posted work runs on that
     * thread.
     */
    private val handler: Handler = Handler()

    // Runs the debounced search on the main thread once the typing pause has elapsed.
    private class SearchQueryTask(private val activity: CourseListLiveActivity, private val newText: String) : TimerTask() {
        // Runs on the Timer's background thread and posts its work, so the view model and adapter
        // are only touched on the main thread.
        override fun run() {
            activity.handler.post {
                activity.viewModel.setSearchQuery(newText)
                activity.loadCourses(true)
            }
        }
    }

    /**
     * Needs viewModel, which is only assigned once setupViewModel has run in onCreate.
     */
    override fun getScreenState(): BaseViewModel {
        return viewModel.getBaseViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_live)
        // Must come before setupRecyclerView and observeCourseList, because both use viewModel.
        setupViewModel()
        setupToolbar()
        // Read before setupRecyclerView, because the adapter takes entityId when it is
        // constructed.
        entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)
        if (intent.hasExtra("PARAM_COURSE_LIST")) {
            liveCourseList = intent.getParcelableArrayListExtra("PARAM_COURSE_LIST")
            // Proceed is enabled only when more than one course is preselected; with one course it
            // stays off until a checkbox click reaches onCourseSelectionChanged.
            if (!liveCourseList.isNullOrEmpty() && liveCourseList!!.size > 1)
                btn_proceed.isEnabled = true
        }
        if (liveCourseList == null)
            liveCourseList = ArrayList()
        setupSearch()
        setupRecyclerView()
        observeCourseList()
        btn_proceed.setOnClickListener {
            // Reads selection from the adapter's loaded items, not from liveCourseList.
            if (courseListLiveAdapter.getSelectedCourses().isEmpty())
                Toast.makeText(this, getString(R.string.select_at_least_one_course_msg), Toast.LENGTH_SHORT).show()
            else {
                val intent = Intent()
                intent.putParcelableArrayListExtra("PARAM_COURSE_LIST", courseListLiveAdapter.getSelectedCourses())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun observeCourseList() {
        viewModel.getCourseListLiveData().observe(this, Observer { response ->
            when (response.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }

                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(response.error?.localizedMessage)
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // The payload is cast to a Pair; a null first value makes the !! below throw.
                    val isFirstPage = (response.data as Pair<Boolean?, CourseListModel>?)?.first
                    onCourseListLoaded(isFirstPage!!, (response.data as Pair<Boolean?, CourseListModel>).second)
                }
            }
        })
    }


    private fun setupViewModel() {
        // Injection supplies vmFactory, so it has to happen before the ViewModelProvider call.
        activityComponent?.inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(CourseListLiveViewModel::class.java)
    }

    private fun setupToolbar() {
        toolbar_course_list.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_course_list)
        supportActionBar?.title = "Go Live"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_course_list.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupSearch() {
        search_view.findViewById<View>(R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))
        // Tapping the container or the inner layout opens the search view and hides the tv_search
        // label.
        layout_search_container.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }
        layout_search.setOnClickListener {
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }
        // Losing focus with an empty query collapses the search view and brings the label back.
        search_view.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (search_view.query.toString().isEmpty()) {
                    search_view.onActionViewCollapsed()
                    tv_search.visibility = View.VISIBLE
                }
            }
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text drops any pending search and reloads the first page without a
                // query, but only while the search view has a nonzero width.
                if (TextUtils.isEmpty(newText)) {
                    timer.cancel()
                    if (search_view.width > 0) {
                        viewModel.setSearchQuery(null)
                        loadCourses(true)
                    }
                } else {
                    // Each keystroke replaces the pending search, so typing "ma" then "mat" within
                    // 500 ms fetches only "mat".
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(SearchQueryTask(this@CourseListLiveActivity, newText), 500)
                }
                return true
            }
        })
    }

    private fun setupRecyclerView() {
        rv_course_list.layoutManager = LinearLayoutManager(this)
        rv_course_list.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        courseListLiveAdapter = CourseListLiveAdapter(arrayListOf(), this, entityId)
        rv_course_list?.adapter = courseListLiveAdapter
        // Only preselected courses with isSelected == 1 and a non-null id are sent; false means
        // append, which on the still empty adapter acts as a fresh load.
        val liveCourseIds = ArrayList<Int>()
        liveCourseList!!.forEach {
            if (it.isSelected == 1 && it.courseId != null)
                liveCourseIds.add(it.courseId!!)
        }
        viewModel.fetchCourses(false, liveCourseIds, startPage)
        rv_course_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // More is fetched only when the list cannot scroll further down, scrolling has
                // stopped, no load is running and the view model reports more items.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !viewModel.isLoading() && viewModel.hasMoreItems()) {
                    loadCourses(false)
                }
            }
        })
    }

    private fun onCourseListLoaded(isFirstPage: Boolean, result: CourseListModel) {
        // Clears the loading flag that the scroll listener checks before it asks for the next
        // page.
        viewModel.setLoading(false)
        // A null course list leaves the adapter unchanged.
        result.liveCourseListModel?.let { courseListLiveAdapter.updateCourses(isFirstPage, it) }
    }


    private fun loadCourses(isFirstPage: Boolean) {
        // Sends the ids the adapter currently shows as selected, so choices carry over into the
        // new query or page.
        viewModel.fetchCourses(isFirstPage, courseListLiveAdapter.getSelectedCourseIds(), startPage)
    }

    /**
     * Any selection change enables proceed, and nothing disables it again.
     */
    override fun onCourseSelectionChanged(liveCourseModel: LiveCourseModel, position: Int, isSelected: Boolean) {
        if (!btn_proceed.isEnabled) {
            btn_proceed.isEnabled = true
        }
    }

    companion object
}
