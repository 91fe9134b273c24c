/*
 * Lists the students eligible for a coupon, one page at a time. onCreate reads the coupon code and
 * edit flag from the intent, attaches the presenter and starts the first load, and a scroll
 * listener asks for further pages when the last row shows. The presenter answers through
 * showStudents, whose first argument is the refresh flag it was given: true replaces the list and
 * sets the header count and empty state, false appends. The Edit menu item and the empty state's
 * button both open CouponStudentSelection for the same code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.edut.R
import kotlinx.android.synthetic.main.coupon_studentlist.*
import javax.inject.Inject

class CouponStudentDetails : BaseActivity(), CouponStudentDetailsMvpView {

    @Inject
    lateinit var presenter: StudentDetailsMvpPresenter<CouponStudentDetailsMvpView>

    /**
     * Coupon whose students are listed; set only from the PARAM_COUPON_CODE extra and read by
     * openStudentSelection.
     */
    var code: String? = null
        private set
    /**
     * userCount from the latest first-page result; null when the response carries none.
     */
    private var totalStudentCount: Int? = null
    /**
     * From PARAM_IS_EDITABLE, defaulting to false; gates the Edit item and the empty-state button.
     */
    private var editable = false

    private var adapter: StudentListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_studentlist)
        initPresenter()
        setupToolbar()
        code = intent.getStringExtra("PARAM_COUPON_CODE")
        editable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        // Runs after code and editable are read and the presenter is attached: the first
        // loadStudents call sends code and returns at once when no view is attached.
        setupRecyclerView()

        emptyStateStudent.findViewById<Button>(R.id.empty_button).apply {
            setOnClickListener { openStudentSelection(this@CouponStudentDetails, it) }
        }
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Eligible Students"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "Edit"
        menu.findItem(R.id.option_1).isVisible = editable
        return true
    }

    private fun hideEditOption() {
        toolbar.menu.findItem(R.id.option_1)?.isVisible = false
    }

    private fun showEditOption() {
        // Edit appears only when the screen was opened with PARAM_IS_EDITABLE set. The students can
        // arrive before the toolbar's menu is made; the menu then has no item yet.
        toolbar.menu.findItem(R.id.option_1)?.isVisible = editable
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {

            R.id.option_1 -> {
                // Opens student selection in edit mode for this coupon, with the same extras as
                // openStudentSelection.
                Intent(this, CouponStudentSelection::class.java).apply {
                    putExtra("PARAM_COUPON_COURSE_EDIT", true)
                    putExtra("PARAM_COUPON_CODE", code)
                    startActivity(this)
                }
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupRecyclerView() {
        with(recyclerView) {
            val context = this@CouponStudentDetails
            this@CouponStudentDetails.adapter = StudentListAdapter(context)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.adapter = this@CouponStudentDetails.adapter
        }
        presenter.loadStudents(true, code)

        // Load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Despite its name this holds the last visible position; with 20 rows loaded,
                // seeing position 19 makes 19 + 1 equal itemCount and asks for the next page,
                // unless a load is running or the last page came back short.
                val totalItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (recyclerView.adapter != null) {
                    if (totalItemCount + 1 == recyclerView.adapter!!.itemCount)
                        if (!presenter.isLoading() && presenter.hasMore()) {
                            presenter.loadStudents(false, code)
                        }
                }
            }
        })
    }

    override fun showStudents(success: Boolean, model: CouponStudentBaseModel?) {
        if (success) {
            totalStudentCount = model?.data?.coupon?.userCount
            // A null count is treated like a nonzero one, so only an explicit 0 shows the empty
            // state; the button inside it appears only for editable screens.
            if (totalStudentCount == null || totalStudentCount != 0) {
                showEditOption()
                emptyStateStudent.visibility = View.GONE
                selectedCount.text = "STUDENT LIST ($totalStudentCount)"
                adapter?.setStudents(model?.data?.coupon?.users)
            } else {
                emptyStateStudent.visibility = View.VISIBLE
                hideEditOption()
                if (editable) {
                    emptyStateStudent.findViewById<Button>(R.id.empty_button).visibility = View.VISIBLE
                }
            }

        } else {
            // Later pages only append; the header count and empty state keep their first-page
            // values.
            adapter?.addStudents(model?.data?.coupon?.users)
        }

    }

    override fun getBaseToolbarConfig(): BaseViewModel? = null


    companion object {
        /**
         * Used by the empty state's button; sends the same extras as the Edit menu item.
         */
        private fun openStudentSelection(activity: CouponStudentDetails, view: View) {
            Intent(activity, CouponStudentSelection::class.java).apply {
                putExtra("PARAM_COUPON_COURSE_EDIT", true)
                putExtra("PARAM_COUPON_CODE", activity.code)
                activity.startActivity(this)
            }
        }
    }

}
