/*
 * Shows the courses a coupon applies to, one page at a time, and lets an editable coupon's courses
 * be changed in CouponCourseDetails. onCreate attaches the injected presenter, reads the coupon
 * code and edit flag from the intent and then asks for the first page. A scroll listener asks for
 * more pages while the presenter is idle and still has more to give. The presenter answers through
 * showCourses. Its first page sets the course count, which picks between the empty state and the
 * list, and the minimum cart value that the edit action needs.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ViewIds
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.edut.R

import javax.inject.Inject

import kotlin.math.roundToInt

class CouponSelectedCourses : BaseActivity(), CouponSelectedCoursesView {

    @Inject
    lateinit var presenter: CouponSelectedCoursesPresenter<CouponSelectedCoursesView>
    /**
     * Read from PARAM_IS_EDITABLE. It controls the Edit menu item and the empty-state button.
     */
    private var isEditable: Boolean = false
    /**
     * Stays null until the first page arrives. While it is null, both edit entry points show an
     * error message instead of opening the editor.
     */
    private var minimumCartValue: Float? = null
    private var adapter: CouponSelectedCoursesAdapter? = null
    /**
     * Coupon code from the intent. It is sent with every page request and passed on to the editor.
     */
    var code:String? = null
        private set
    /**
     * Course total from the first page. A value of 0 selects the empty state.
     */
    private var courseCount:Int? = null

    companion object

    private fun injectDependencies() {
        activityComponent.inject(this)
        // fetchCourses returns at once unless a view is attached, so this must run before
        // setupRecyclerView asks for courses.
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ViewIds.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Eligible Courses")
    }

    /**
     * The single menu item is relabelled "Edit". Visible only for an editable coupon; showCourses
     * hides it for an empty list.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.run {
            inflate(R.menu.menu_single_option, menu)
        }.also {
            menu.findItem(R.id.option_1).title = "Edit"
            menu.findItem(R.id.option_1).isVisible = isEditable
        }
        return true
    }

    private fun hideEditOption() {
        // The safe call does nothing when the menu has not been inflated yet and findItem returns
        // null.
        findViewById<Toolbar>(ViewIds.id.toolbar).menu.findItem(R.id.option_1)?.isVisible = false
    }

    private fun updateEditOption() {
        val check = isEditable
        Log.d("SELECTION_COURSES", "check: $check")
        // Shows the item again for an editable coupon after a non-empty first page.
        findViewById<Toolbar>(ViewIds.id.toolbar).menu.findItem(R.id.option_1)?.isVisible = check
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.option_1 -> {
            minimumCartValue?.let {
                Intent(this, CouponCourseDetails::class.java).apply {
                    putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
                    // The value is rounded to a whole number before it is sent as text, e.g. 499.6
                    // becomes "500".
                    putExtra("PARAM_MINIMUM_CART_VALUE", it.roundToInt().toString())
                    putExtra("PARAM_COUPON_COURSE_EDIT", true)
                    putExtra("PARAM_COUPON_CODE", code)
                    startActivity(this)
                }
            }?: kotlin.run { showMessage("Something went wrong!!") }
            // The item counts as handled even when the editor could not be opened.
            true
        }
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_selected)
        injectDependencies()
        setupToolbar()
        code = intent?.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent?.getBooleanExtra("PARAM_IS_EDITABLE", false) ?: false
        // The code must be read before this, because setupRecyclerView sends it with the first
        // request.
        setupRecyclerView()
        // This button is shown only for an editable coupon with no courses, and it opens the same
        // editor as the Edit item.
        findViewById<View>(ViewIds.id.emptyState).findViewById<Button>(ViewIds.id.empty_button).setOnClickListener {
            minimumCartValue?.let {
                Intent(this, CouponCourseDetails::class.java).apply {
                    putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
                    putExtra("PARAM_MINIMUM_CART_VALUE", it.roundToInt().toString())
                    putExtra("PARAM_COUPON_COURSE_EDIT", true)
                    putExtra("PARAM_COUPON_CODE", code)
                    startActivity(this)
                }
            }?: kotlin.run { showMessage("Something went wrong!!") }
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rvCourses).apply {
            val linearLayoutManager = LinearLayoutManager(this@CouponSelectedCourses, LinearLayoutManager.VERTICAL, false)
            layoutManager = linearLayoutManager
            adapter = CouponSelectedCoursesAdapter(this@CouponSelectedCourses).also {
                this@CouponSelectedCourses.adapter = it
            }
            // Passing true asks for the first page, and the presenter resets its offset for it.
            presenter.fetchCourses(true, code)
            // Loads the next page once the last item becomes visible
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    recyclerView.layoutManager.let {
                        val lastPos = (it as LinearLayoutManager).findLastVisibleItemPosition()
                        recyclerView.adapter?.let { mAdapter ->
                            if (lastPos + 1 == mAdapter.itemCount && !presenter.isLoading && presenter.canLoadMore) {
                                presenter.fetchCourses(false, code)
                            }
                        }
                    }
                }
            })
        }
    }


    override fun provideViewModel(): BaseViewModel? {
        return null
    }

    override fun showCourses(isFirstPage: Boolean, model: CouponStudentBaseModel?) {
        if (isFirstPage) {
            // Count and minimum cart value come only from the first page; later pages leave them
            // as they are.
            courseCount = model?.data?.coupon?.courseCount
            minimumCartValue = model?.data?.coupon?.minimumCartValueAllowed
            when (courseCount) {
                0 -> {
                    findViewById<View>(ViewIds.id.emptyState).visibility = View.VISIBLE
                    hideEditOption()
                    if (isEditable)
                        findViewById<View>(ViewIds.id.emptyState).findViewById<Button>(ViewIds.id.empty_button).visibility = View.VISIBLE
                }
                else -> {
                    // Any count other than 0, null included, lands here and shows the list.
                    updateEditOption()
                    findViewById<TextView>(ViewIds.id.title_eligible).text = "ELIGIBLE COURSES: (${courseCount})"
                    // Replaces the adapter's list; later pages go to addCourses instead.
                    adapter?.setCourses(model?.data?.coupon?.courses)
                }
            }
        } else adapter?.addCourses(model?.data?.coupon?.courses)
    }
}
