/*
 * Shows pending join requests for a batch or a course in a StudentsFragment built from intent
 * extras; a missing batch id (-1) selects the course form. Search is debounced. Each non-empty
 * query restarts a 500 ms timer whose task posts back through the handler, sets the fragment's
 * search filter and refetches. Clearing the query cancels the timer and refetches unfiltered.
 * Accept-all passes through a confirm dialog to the fragment, and the fragment reports counts and
 * button visibility back through the listener methods.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.utils.AppConstants
import co.valmera.edut.R
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_requested_student.*

class RequestedStudentsActivity : BaseActivity(), StudentsFragment.StudentsListener {

    private var batchCode: String? = null

    private var batchId = 0
    private var batchCoownerSettings: BatchCoownerSettings? = null
    private var batchOwnerId: Int = 0
    private var courseId: Int = 0
    private var isOnlineCourse: Boolean = false
    private lateinit var studentsFragment: StudentsFragment
    private var isBatchPremium = false
    private var batchShareMessage: String? = null

    private var isOnlineBatch: Boolean = false

    // Starts as the current type, but onCreate always sets the requested type, which is passed to
    // the fragment and to every refetch.
    private var studentsType: String = AppConstants.BatchType.CURRENT.getValue()
    // Replaced on each new query because a cancelled Timer cannot schedule again; cancelling also
    // drops any pending search.
    private var timer: Timer = Timer()
    // Bound to the looper of the thread that creates the activity, so tasks posted from the timer
    // thread run there.
    private val handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requested_student)

        setSupportActionBar(toolbar)

        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        batchShareMessage = intent.getStringExtra("PARAM_BATCH_SHARE_MESSAGE")
        // Falls back to -1 when absent, which setupStudentsFragment takes as the course case.
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
        isOnlineBatch = intent.getBooleanExtra("PARAM_IS_ONLINE_BATCH", false)
        batchCoownerSettings = intent.getParcelableExtra("param_coowner_settings")
        studentsType = AppConstants.BatchType.REQUESTED.getValue()
        courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        isOnlineCourse = intent.getBooleanExtra("PARAM_IS_ONLINE_COURSE", false)
        isBatchPremium = intent.getBooleanExtra("PARAM_IS_BATCH_PREMIUM", false)

        injectDependencies()
        setupStudentsFragment()

        tv_accept_all.setOnClickListener {
            showAcceptAllDialog()
        }
    }

    private fun showAcceptAllDialog() {
        val dialog = ConfirmDialog2(this, 1, R.drawable.ic_alert_dialog,
            getString(R.string.accept_all_requests), getString(R.string.all_students_will_be_added),
            getString(R.string.accept_all), object : ConfirmDialog2.ConfirmDialogListener {
                override fun onAcceptConfirmed(dialogType: Int) {
                    (supportFragmentManager.findFragmentByTag("STUDENTS_FRAGMENT_TAG") as StudentsFragment).apply {
                        acceptAllStudents()
                    }
                }

                override fun onAcceptCancelled(dialogType: Int) {}
            }, false, "", true)
        // Not cancelable, so the dialog closes only through its own buttons.
        dialog.setCancelable(false)
        if (!dialog.isShowing) dialog.show()
    }

    private fun setupStudentsFragment() {
        // Tapping the search area expands a collapsed search view and hides the placeholder label.
        layout_search.setOnClickListener {
            // Open the search view
            if (search_view.isIconified) {
                tv_search.visibility = View.GONE
                search_view.isIconified = false
            }
        }

        setupSearchView()

        val transaction = supportFragmentManager.beginTransaction()

        // With batchId -1 the course overload is used, keyed by courseId and isOnlineCourse
        // instead of batch details.
        studentsFragment =
            if (batchId != -1) StudentsFragment.newInstance(
                batchShareMessage,
                batchCode,
                batchId,
                batchOwnerId,
                isOnlineBatch,
                studentsType,
                batchCoownerSettings,
                true,
                false,
                true
            ) else StudentsFragment.newInstance(
                isOnlineCourse,
                courseId,
                studentsType,
                batchCoownerSettings,
                true,
                false
            )
        // onBackPressed finishes the activity outright, so this back stack entry is not popped by
        // the back key.
        transaction.replace(
            R.id.frame_layout,
            studentsFragment,
            "STUDENTS_FRAGMENT_TAG"
        ).addToBackStack("STUDENTS_FRAGMENT_TAG")
        transaction.commit()
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun setupSearchView() {
        val searchEditIcon = search_view.findViewById(androidx.appcompat.R.id.search_plate) as View
        searchEditIcon.setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }
        // Returning false lets the search view carry out its default close behaviour after the
        // label is restored.
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            false
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit is left to the search view's default handling; searching is driven by
                // text changes.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                if (TextUtils.isEmpty(query)) {
                    timer.cancel()
                    // The filter reset and refetch are skipped while the search view has no width.
                    if (search_view.width > 0) {
                        studentsFragment.searchFilter?.query = null
                        studentsFragment.fetchStudents(true, studentsType)
                    }
                } else {
                    // Search a user
                    timer.cancel()
                    timer = Timer()
                    // Typing "a" then "b" within 500 ms cancels the task for "a", so only "ab" is
                    // fetched, 500 ms after the last keystroke.
                    timer.schedule(SearchQueryTask(this@RequestedStudentsActivity, query), 500)
                }
                return true
            }
        })
    }

    override fun onBackPressed() {
        finish()
    }


    private class SearchQueryTask(private val activity: RequestedStudentsActivity, val query: String) : TimerTask() {

        override fun run() {
            // run executes on the timer's background thread, so the fragment work is posted to the
            // handler.
            activity.handler.post { applySearchQuery(activity, query) }
        }

        private fun applySearchQuery(activity: RequestedStudentsActivity, query: String) {
            activity.studentsFragment.searchFilter?.query = query
            activity.studentsFragment.fetchStudents(true, activity.studentsType)
        }

    }


    override fun getBaseViewModel(): BaseViewModel? = null

    override fun updateJoinRequestCount(requestCount: Int) {
        // A count of zero or below shows the plain label with no number.
        if (requestCount > 0) {
            tv_join_request.text = getString(R.string.join_requests_count, requestCount)
        } else {
            tv_join_request.text = getString(R.string.join_requests)
        }
    }

    override fun setAcceptAllVisible(isVisible: Boolean) {
        // Safe call so a missing view is skipped.
        tv_accept_all?.visibility = isVisible.toVisibility()
    }

    override fun onRefreshComplete() {

    }

    override fun isBatchPremium(): Boolean {
        return isBatchPremium
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button closes the activity the same way the back key does.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
