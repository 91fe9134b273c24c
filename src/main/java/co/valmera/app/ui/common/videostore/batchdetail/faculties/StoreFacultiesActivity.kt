/*
 * Shows a course's faculty list with paging, search, and add and remove actions, all driven
 * through StoreFacultiesViewModel. onCreate wires the views and starts the first fetch. Three
 * LiveData observers then handle list pages, add-faculty results and server messages; the last two
 * both trigger a reset fetch so the list is rebuilt. A bottom sheet offers either recommended
 * faculties cached from the page data or a contacts screen, and an OK result from that screen also
 * refetches. Search text is debounced on a Timer and posted back to the main thread through a
 * Handler.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel
import co.valmera.app.data.model.videostore.overview.faculty.UpdateFacultyModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.toVisibility
import co.valmera.app.ui.common.utils.ConfirmDialog2
import co.valmera.app.ui.common.videostore.viewmodel.StoreFacultiesViewModel
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity
import co.valmera.app.ui.custom.CommonTextWithIconButton
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import java.util.TimerTask

class StoreFacultiesActivity : BaseActivity(), RecommendedFacultiesAdapter.RecommendedFacultyClickListener,
    StoreFacultiesAdapter.StoreFacultyListener {

//    <editor-fold desc="Flags">
    private var hasChanges = false
    /**
     * While true, the next successful faculties page clicks the add-faculty button to open the
     * sheet, then clears the flag so this happens only once.
     */
    private var addFacultyOnLoad = false
//    </editor-fold>


//    <editor-fold desc="Private Variables">
    private lateinit var viewModel: StoreFacultiesViewModel

    /**
     * Built once in setupAddFacultySheet and reused for every show and dismiss.
     */
    private var addFacultySheet: BottomSheetDialog? = null
    private var bottomSheetView: View? = null
    private var recommendedFacultiesAdapter: RecommendedFacultiesAdapter? = null
    private lateinit var storeFacultiesAdapter: StoreFacultiesAdapter

    /**
     * Taken from the first page after a reset and handed to the permissions screen; it stays null
     * until a page has loaded.
     */
    private var facultyPermissionModel: FacultyPermissionModel? = null
    /**
     * Cached from the first page that carries recommendations after a reset, and copied into the
     * sheet adapter each time the sheet opens.
     */
    private var recommendedFaculties = ArrayList<RecommendedFacultyModel>()

    /**
     * Stays -1 when the launching intent lacks the extra; it is passed unchanged to every view
     * model call.
     */
    private var courseId = -1

    /**
     * Replaced on each non-empty keystroke, because a cancelled Timer cannot schedule new tasks.
     */
    private var timer = Timer()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread; timer callbacks post through it to touch the view model and views.
     */
    private val handler = Handler()
//    </editor-fold>

//    <editor-fold desc="Overridden Methods">
    override fun getStateHolder(): BaseViewModel {
        return viewModel.stateHolder()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_faculties)

        // Injection and view model creation come first, because the observers and
        // setupFacultiesList all use viewModel.
        setupViewModel()
        setupToolbar()

        // Read before setupFacultiesList, so the first fetch uses the real course id.
        courseId = intent.getIntExtra("param_course_id", -1)

        findViewById<TextView>(R.id.tv_view_faculty_permission).setOnClickListener {
            openFacultyPermissions(it)
        }

        setupAddFacultySheet()
        setupSearch()
        setupFacultiesList()


        observeFacultiesData()
        observeAddFacultyResult()
        observeFacultyMessage()

        // LiveData delivers values only once the activity is started, after onCreate returns, so
        // this flag is set in time for the first page.
        if (intent.hasExtra("param_add_faculty")) {
            addFacultyOnLoad = intent.getBooleanExtra("param_add_faculty", false)
        }
    }

    /**
     * Wraps the recommended faculty's name and mobile in a one-item contact list and asks for
     * confirmation. On yes, the list goes to addFaculties and the sheet closes; the outcome
     * arrives through addFacultyLiveData.
     */
    override fun onFacultySelected(recommendedFacultyModel: RecommendedFacultyModel) {
        val contactModel = ContactModel().apply {
            name = recommendedFacultyModel.name
            mobile = recommendedFacultyModel.mobile
        }

        val contactsList: ArrayList<ContactModel> = ArrayList<ContactModel>().apply {
            add(contactModel)
        }

        ConfirmDialog2(
            this,
            3,
            R.drawable.ic_publish_dialog,
            getString(R.string.add_faculty_confirmation),
            getString(R.string.add_faculty_msg),
            getString(R.string.yes_please),
            object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveClick(pos: Int) {
                    viewModel.addFaculties(courseId, contactsList)
                    dismissAddFacultySheet()
                }

                override fun onNegativeClick(pos: Int) {

                }
            },
            true,
            getString(R.string.cancel)
        ).show()

    }


    /**
     * After confirmation, sends a single UpdateFacultyModel built from the faculty's id to
     * removeFaculties. The !! throws a NullPointerException if the id is null. The result comes
     * back through facultyMessageLiveData, whose success path refetches the list.
     */
    override fun onFacultyDelete(facultiesInfoModel: FacultiesInfoModel, pos: Int) {
        ConfirmDialog2(
            this,
            1,
            R.drawable.ic_delete_dialog,
            getString(R.string.remove_confirmation),
            getString(R.string.remove_tutor_from_faculty),
            getString(R.string.yes_remove),
            object : ConfirmDialog2.ConfirmDialogListener {
                override fun onPositiveClick(pos: Int) {
                    val userIds = arrayListOf<UpdateFacultyModel>()
                    userIds.add(UpdateFacultyModel(facultiesInfoModel.id!!, 0))
                    viewModel.removeFaculties(courseId, userIds)
                }

                override fun onNegativeClick(pos: Int) {

                }
            },
            true,
            getString(R.string.cancel)
        ).apply {
            // A non-cancelable dialog ignores back presses and outside taps, so only its buttons
            // close it.
            setCancelable(false)
            if (!isShowing) show()
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }


//    </editor-fold>


//    <editor-fold desc="Private methods">
    private fun setupViewModel() {
        // The injection must run before vmFactory is read on the next line.
        getActivityComponent()?.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[StoreFacultiesViewModel::class.java]
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar_store_faculties).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_store_faculties))
        supportActionBar?.title = getString(R.string.store_faculties)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Replaces the navigation listener that setSupportActionBar installs, so the arrow goes
        // through onBackPressed and its hasChanges result.
        findViewById<Toolbar>(R.id.toolbar_store_faculties).setNavigationOnClickListener {
            onBackPressed()
        }
    }
    private fun observeFacultiesData() {
        viewModel.facultiesLiveData.observe(this) {
            when (it.status) {
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(it.getError()?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // The pair's first value is the reset flag and the second is the page, both
                    // forwarded to populateFaculties.
                    val data = it.data as Pair<Boolean, AllFacultiesModel>
                    populateFaculties(data.first, data.second)

                    if (addFacultyOnLoad) {
                        findViewById<CommonTextWithIconButton>(R.id.tv_add_faculty).performClick()
                        addFacultyOnLoad = false
                    }

                    // The add button shows only once the view model reports no further page, that
                    // is, after the last page has loaded.
                    findViewById<CommonTextWithIconButton>(R.id.tv_add_faculty).visibility =
                        (!viewModel.hasNextPage()).toVisibility()
                }
                ResourceStatus.LOADING -> {
                    showLoading()
                }
                else -> {}
            }
        }
    }

    private fun observeAddFacultyResult() {
        viewModel.addFacultyLiveData.observe(this) {
            when (it.status) {
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(it.getError()?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val data = it.data as FacultyAddedResponseModel
                    onFacultyAddedResponse(data)
                }
                ResourceStatus.LOADING -> {
                    showLoading()
                }
                else -> {}
            }
        }
    }

    private fun observeFacultyMessage() {
        viewModel.facultyMessageLiveData.observe(this) {
            when (it.status) {
                ResourceStatus.ERROR -> {
                    hideLoading()
                    onError(it.getError()?.localizedMessage)
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val data = it.data as String
                    showFacultyMessage(data)
                }
                ResourceStatus.LOADING -> {
                    showLoading()
                }
                else -> {}
            }
        }
    }

    private fun setupAddFacultySheet() {
        addFacultySheet = BottomSheetDialog(this)
        bottomSheetView =
            layoutInflater.inflate(R.layout.layout_bottomsheet_add_faculty, null).apply {
                addFacultySheet?.setContentView(this)
            }

        val recommendedRecyclerView = bottomSheetView?.findViewById<RecyclerView>(R.id.rv_recommended_faculties)
        recommendedRecyclerView?.run {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@StoreFacultiesActivity, RecyclerView.HORIZONTAL, false)
        }
        // The adapter starts empty; onAddFacultyClick fills it from the cached list each time the
        // sheet opens.
        recommendedFacultiesAdapter = RecommendedFacultiesAdapter(ArrayList(), this@StoreFacultiesActivity)
        recommendedRecyclerView?.adapter = recommendedFacultiesAdapter

        bottomSheetView?.findViewById<TextView>(R.id.tv_add_from_contacts)?.setOnClickListener {
            onAddFromContactsClick(it)
        }

        bottomSheetView?.findViewById<TextView>(R.id.tv_cancel_faculty_contacts)?.setOnClickListener {
            onCancelAddFacultyClick(it)
        }

        findViewById<CommonTextWithIconButton>(R.id.tv_add_faculty).setOnClickListener {
            onAddFacultyClick(it)
        }
    }

    private fun dismissAddFacultySheet() {
        addFacultySheet?.dismiss()
    }

    private fun updateRecommendedFaculties(recommendedFaculties: ArrayList<RecommendedFacultyModel>) {
        recommendedFacultiesAdapter?.replaceFaculties(recommendedFaculties)
    }

    private fun setupSearch() {
        // Gives the SearchView's internal search_plate a white background.
        findViewById<SearchView>(R.id.search_view)
            .findViewById<View>(R.id.search_plate)
            .setBackgroundColor(resources.getColor(R.color.white))

        findViewById<LinearLayout>(R.id.layout_search_container).setOnClickListener {
            expandSearchContainer(it)
        }

        findViewById<LinearLayout>(R.id.layout_search).setOnClickListener {
            expandSearchLayout(it)
        }

        findViewById<SearchView>(R.id.search_view).setOnSearchClickListener {
            onSearchOpened(it)
        }


        findViewById<SearchView>(R.id.search_view).setOnQueryTextFocusChangeListener { view, b ->
            onSearchFocusChanged(view, b)
        }

        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Clearing the text cancels any pending debounced search. The list resets to the
                // unfiltered query only while the SearchView has a measured width.
                if (TextUtils.isEmpty(query)) {
                    timer.cancel()
                    if (findViewById<SearchView>(R.id.search_view).width > 0) {
                        viewModel.setSearchQuery(null)
                        viewModel.fetchFaculties(true, courseId)
                    }
                } else {
                    // Debounce typing: search only after 500 ms without further input
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's own thread, so the view model calls
                            // are posted to the main thread.
                            handler.post {
                                viewModel.setSearchQuery(query)
                                viewModel.fetchFaculties(true, courseId)
                            }
                        }
                    }, 500)
                }
                // Returning true marks the text change as handled by this listener.
                return true
            }
        })

    }

    private fun setupFacultiesList() {
        findViewById<RecyclerView>(R.id.rv_store_faculties).run {
            layoutManager = LinearLayoutManager(this@StoreFacultiesActivity)
            addItemDecoration(DividerItemDecoration(this@StoreFacultiesActivity, DividerItemDecoration.VERTICAL))
        }
        storeFacultiesAdapter = StoreFacultiesAdapter(ArrayList(), this@StoreFacultiesActivity)
        findViewById<RecyclerView>(R.id.rv_store_faculties)?.adapter = storeFacultiesAdapter

        // The first page is requested here with reset false.
        viewModel.fetchFaculties(false, courseId)

        findViewById<RecyclerView>(R.id.rv_store_faculties).addOnScrollListener(object : RecyclerView.OnScrollListener(
        ) {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Requests the next page when the list cannot scroll further down, scrolling has
                // stopped, and no request is in flight. populateFaculties clears the loading flag
                // with setLoading(false).
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !viewModel.isLoading()) {
                    if (viewModel.hasNextPage()) {
                        viewModel.fetchFaculties(false, courseId)
                    }
                }
            }
        })
    }

    /**
     * Same behaviour as expandSearchLayout: it hides the placeholder and expands the SearchView
     * only if it is still iconified.
     */
    private fun expandSearchContainer(view: View) {
        if (findViewById<SearchView>(R.id.search_view).isIconified) {
            findViewById<TextView>(R.id.tv_search).visibility = View.GONE
            findViewById<SearchView>(R.id.search_view).isIconified = false
        }
    }

    private fun expandSearchLayout(view: View) {
        if (findViewById<SearchView>(R.id.search_view).isIconified) {
            findViewById<TextView>(R.id.tv_search).visibility = View.GONE
            findViewById<SearchView>(R.id.search_view).isIconified = false
        }
    }

    /**
     * Collapses the SearchView and restores the placeholder only when focus is lost with an empty
     * query; a typed query keeps the view open.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            if (findViewById<SearchView>(R.id.search_view).query.toString().isEmpty()) {
                findViewById<SearchView>(R.id.search_view).onActionViewCollapsed()
                findViewById<TextView>(R.id.tv_search).visibility = View.VISIBLE
            }
        }
    }

    private fun onSearchOpened(view: View) {
        findViewById<TextView>(R.id.tv_search).visibility = View.GONE
    }

    /**
     * On a reset page, the cached permission model and recommendations are cleared so the checks
     * below refill them from this page. On later pages they keep their earlier values. For
     * example, if the reset page brings 3 recommendations, the list is non-empty and page 2's
     * recommendations are ignored. The two header texts are filled only while empty, so they keep
     * the first page's values across resets.
     */
    private fun populateFaculties(reset: Boolean, allFacultiesModel: AllFacultiesModel) {
        // Marks the view model idle so the scroll listener may request the next page.
        viewModel.setLoading(false)

        if (reset) {
            hasChanges = true

            facultyPermissionModel = null
            recommendedFaculties.clear()
        }

        if (findViewById<TextView>(R.id.tv_faculties_course).text.isEmpty())
            findViewById<TextView>(R.id.tv_faculties_course).text = allFacultiesModel.facultiesModel?.text

        if (findViewById<TextView>(R.id.tv_view_faculty_permission).text.isEmpty())
            findViewById<TextView>(R.id.tv_view_faculty_permission).text =
                allFacultiesModel.facultyPermissionModel?.text


        if (facultyPermissionModel == null) {
            facultyPermissionModel = allFacultiesModel.facultyPermissionModel
        }

        if (recommendedFaculties.isEmpty()) {
            allFacultiesModel.recommendedFacultiesList?.let {
                recommendedFaculties.addAll(it)
            }
        }

        allFacultiesModel.facultiesModel?.facultiesInfoList?.let {
            // The adapter gets the reset flag along with the new items, so a reset page is not
            // simply added to the old rows.
            storeFacultiesAdapter.updateFaculties(reset, it)
        }
    }

    /**
     * Shows the server message, then refetches with reset so the new faculty appears and the
     * caches are rebuilt.
     */
    private fun onFacultyAddedResponse(facultyAddedResponseModel: FacultyAddedResponseModel) {
        showMessage(facultyAddedResponseModel.message)
        viewModel.fetchFaculties(true, courseId)
    }

    private fun showFacultyMessage(message: String) {
        showMessage(message)
        // Reached after a removal succeeds; the reset fetch reloads the list without the removed
        // faculty.
        viewModel.fetchFaculties(true, courseId)
    }

    private fun openFacultyPermissions(view: View) {
        startActivity(
            Intent(this, StoreFacultyPermissionActivity::class.java).apply {
                // The cast to a nullable Parcelable picks the Parcelable overload of putExtra,
                // even when no page has loaded yet.
                putExtra("param_faculty_permission", facultyPermissionModel as Parcelable?)
            }
        )
    }

    private fun onAddFacultyClick(view: View) {
        addFacultySheet?.show()

        // The sheet adapter is refreshed from the cache on each open, so recommendations from a
        // newer reset page appear.
        updateRecommendedFaculties(recommendedFaculties)
    }

    private fun onCancelAddFacultyClick(view: View) {
        addFacultySheet?.dismiss()
    }

    private fun onAddFromContactsClick(view: View) {
        addFacultySheet?.dismiss()
        startActivityForResult(
            Intent(
                this,
                AddStudentFromContactsActivity::class.java
            ).apply {
                // Forwards the course id straight from this activity's intent, which matches
                // courseId. Request code 111 is the one checked in onActivityResult.
                putExtra("param_course_id", intent.getIntExtra("param_course_id", -1))
                putExtra("PARAM_ADD_FACULTY", true)
            }, 111
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the contacts screen, which uses request code 111, triggers a
        // reset refetch; cancelling leaves the list as it is.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            viewModel.fetchFaculties(true, courseId)
        }
    }

    override fun onBackPressed() {
        // Once a reset page has been shown, leaving sets RESULT_OK for the caller; otherwise the
        // default back handling runs.
        if (hasChanges) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }
//    </editor-fold>
}
