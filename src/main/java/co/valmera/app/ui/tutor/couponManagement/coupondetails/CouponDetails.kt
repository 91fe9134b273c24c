package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailsData
import co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails
import co.valmera.edut.R
import javax.inject.Inject

/**
 * A coupon's overview (PARAM_COUPON_CODE): its discount, creator, students and redemptions, with
 * the screens of its students, usage, history, sharing and help. PARAM_IS_EDITABLE lets its
 * students be edited.
 */
class CouponDetails : BaseActivity(), CouponDetailsView {

    @Inject
    lateinit var presenter: CouponDetailsPresenter<CouponDetailsView>

    private var code: String? = null
    private var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_details)
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Details"
        code = intent.getStringExtra("PARAM_COUPON_CODE")
        editable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        open(R.id.tv_coupon_students, CouponStudentDetails::class.java)
        open(R.id.tv_coupon_usage, CouponUsageDetails::class.java)
        open(R.id.tv_coupon_history, CouponHistory::class.java)
        open(R.id.tv_coupon_share, CouponShare::class.java)
        open(R.id.tv_coupon_help, CouponHelp::class.java)
        code?.let { presenter.fetchCouponDetails(it) }
    }

    private fun open(rowId: Int, screen: Class<*>) {
        findViewById<TextView>(rowId).setOnClickListener {
            startActivity(Intent(this, screen)
                    .putExtra("PARAM_COUPON_CODE", code)
                    .putExtra("PARAM_IS_EDITABLE", editable))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showCouponDetails(couponDetailsData: CouponDetailsData?) {
        val data = couponDetailsData?.data ?: return
        findViewById<TextView>(R.id.tv_coupon_name).text = data.name
        findViewById<TextView>(R.id.tv_coupon_code).text = "CODE : ${data.code}"
        findViewById<TextView>(R.id.tv_coupon_discount).text =
                if (data.type == "PERCENTAGE") "${data.amount}% OFF" else "${getString(R.string.rupee_symbol)} ${data.amount} OFF"
        findViewById<TextView>(R.id.tv_coupon_created_by).text = data.createdBy
        findViewById<TextView>(R.id.tv_coupon_students).text = "Students (${data.userCount ?: 0})"
        findViewById<TextView>(R.id.tv_coupon_usage).text = "Usage (${data.redeemCount ?: 0})"
    }

    /** A changed coupon is shown again as the server now has it. */
    override fun showUpdateResult(response: CouponActionResponse?, param: Int) {
        code?.let { presenter.fetchCouponDetails(it) }
    }

    /** A deleted coupon closes its screen; a status change shows the coupon again. */
    override fun showStatusResult(response: CouponActionResponse?, isDelete: Boolean?, status: Boolean) {
        if (isDelete == true) finish() else code?.let { presenter.fetchCouponDetails(it) }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }
}
