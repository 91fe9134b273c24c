/*
 * Screen that lists the settled redemptions of one coupon code taken from the PARAM_COUPON_CODE
 * intent extra. It injects and attaches a presenter and asks it for the first page. It asks for
 * further pages when the list is scrolled to its last row while the presenter is idle and reports
 * more. Results come back through onUsageLoaded, which either replaces the adapter's rows and
 * updates the header or appends a page. Tapping a row opens a prebuilt bottom sheet filled with
 * that redemption's price, discount and amount paid.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ViewIds
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject

class CouponUsageDetails : BaseActivity(), CouponUsageAdapter.RedemptionClickListener, CouponUsageView {

    @Inject
    lateinit var presenter: CouponUsageMvpPresenter<CouponUsageView>

    /**
     * Sent with every load request and shown in the header.
     */
    var couponCode: String? = null

    companion object {

    }

    private var adapter: CouponUsageAdapter? = null
    /**
     * Built once in setupBottomSheet and reused for every row tap.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_usage_details)
        // Attaches this activity as the presenter's view before any load is requested.
        injectDependencies()
        setupToolbar()
        setupBottomSheet()

        // Must be read before setupRecyclerView, whose first load sends this code; reading it
        // later would request with a null code.
        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        setupRecyclerView()
    }

    override fun getToolbarHelper(): BaseViewModel? {
        return null
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ViewIds.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Usage Details"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = CouponUsageAdapter(this, this)
        recyclerView?.adapter = adapter
        // First load with goBack true, which resets the presenter's paging to offset 0.
        presenter.loadRedeems(true, couponCode)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?
                        ?: throw kotlin.NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager")

                val visiblePositions = linearLayoutManager.findLastVisibleItemPosition()
                val size = recyclerView.adapter?.itemCount
                if (size != null) {
                    // True only when the last adapter row is on screen, e.g. 20 rows with last
                    // visible index 19; the presenter's flags stop repeat calls while a page is in
                    // flight or after the final page.
                    if (visiblePositions + 1 == size) {
                        if (!presenter.isLoading && presenter.hasMore) {
                            presenter.loadRedeems(false, couponCode)
                        }
                    }
                }
            }
        })
    }

    override fun onUsageLoaded(success: Boolean, model: CouponRedemptionBaseModel?) {
        // success carries the presenter's goBack flag: true means a fresh first page whose rows
        // replace the list, false a further page appended below.
        if (success) {
            // A missing total counts as 0 and shows the empty state.
            if (model?.getData()?.getRedeemsTotal() ?: 0 == 0) {
                findViewById<View>(ViewIds.id.emptyState).visibility = View.VISIBLE
                findViewById<ScrollView>(ViewIds.id.redeemList).visibility = View.GONE
            } else {
                findViewById<View>(ViewIds.id.emptyState).visibility = View.GONE
                findViewById<ScrollView>(ViewIds.id.redeemList).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.id.tv_description).text = "CODE : $couponCode"
                findViewById<TextView>(ViewIds.id.tv_title).text =
                        "COUPON USAGE (${model?.getData()?.getRedeemsTotal()})"
            }
            adapter?.setItems(model?.getData()?.getRedeems())
        } else {
            adapter?.addItems(model?.getData()?.getRedeems())
        }
    }


    /**
     * Views inside the bottom sheet, kept so onRedemptionClicked can refill them for each tapped
     * row.
     */
    private var coursePriceView: TextView? = null
    private var couponDiscountView: TextView? = null
    private var amountPaidView: TextView? = null

    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        // Inflated without a parent because the dialog, not the activity layout, hosts this view.
        val bottomSheetView = layoutInflater.inflate(R.layout.layout_coupon_usage_detail_bottom_sheet, null)
        bottomSheetDialog?.setContentView(bottomSheetView)

        val tvDone = bottomSheetView.findViewById<Button>(R.id.tvDone)
        val tvClose = bottomSheetView.findViewById<ImageView>(R.id.tvCross)
        coursePriceView = bottomSheetView.findViewById(R.id.tvCoursePrice)
        couponDiscountView = bottomSheetView.findViewById(R.id.tvCouponDiscount)
        amountPaidView = bottomSheetView.findViewById(R.id.tvAmountPaid)

        tvDone?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        tvClose?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    override fun onRedemptionClicked(redemptionModel: CouponRedemptionModel?) {
        // A null model leaves the sheet closed.
        if (redemptionModel != null) {
            // Shows the price before discount, the discount with a minus sign and the amount paid,
            // each prefixed by the rupee symbol string.
            coursePriceView?.text = "${getString(R.string.rupee_symbol)} ${redemptionModel.getInitialAmount()}"
            couponDiscountView?.text = " - ${getString(R.string.rupee_symbol)} ${redemptionModel.getDiscountAmount()}"
            amountPaidView?.text = "${getString(R.string.rupee_symbol)} ${redemptionModel.getDiscountedAmount()}"
            bottomSheetDialog?.show()
        }
    }
}
