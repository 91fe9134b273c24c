/*
 * Shows the change history of one coupon, whose code arrives as an intent extra, as a vertical
 * list plus a label line. onCreate injects and attaches the presenter, reads the code, then builds
 * the adapter and asks the presenter to fetch. The presenter later calls showCouponHistory, which
 * hands the list to the adapter and puts the label in amountText. That order matters: the code and
 * the adapter must exist before the fetch starts.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import co.valmera.edut.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.coupon_history.*

class CouponHistory : BaseActivity(), CouponHistoryMvpView {

    @Inject
    lateinit var presenter: CouponHistoryMvpPresenter<CouponHistoryMvpView>

    private var adapter: CouponHistoryAdapter? = null
    // Coupon code read from PARAM_COUPON_CODE; it is null when the extra is absent, and it is then
    // passed on to the request as null.
    private var code: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_history)
        setUp()
        setUpToolbar()
        code = intent.getStringExtra(PARAM_COUPON_CODE)
        couponCode.text = code
        setUpRecyclerView()
    }

    // No view model: this screen is driven by the MVP presenter instead.
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    private fun setUp() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setUpToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon History"
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun setUpRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recycler_history)
        adapter = CouponHistoryAdapter(this)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(co.valmera.app.ValmeraApplication.context, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        presenter.fetchCouponHistory(code)
    }

    override fun showCouponHistory(couponHistoryModel: CouponHistoryBaseModel?) {
        // A null model or a null list leaves the adapter's current rows unchanged.
        adapter?.apply { setHistoryList(couponHistoryModel?.getData()?.getList()) }
        amountText.setText(couponHistoryModel?.getData()?.getLabel())
    }

    companion object {
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
    }
}
