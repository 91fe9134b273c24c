/*
 * onCreate reads the coupon code and edit flag from the intent, wires each row to a child screen
 * that gets both values, and shows or hides the editing controls. It then asks the presenter for
 * the details. The presenter answers through showCouponDetails, and every change it confirms,
 * through showUpdateResult or showStatusResult, triggers a new fetch, except a delete, which
 * closes the screen. Without a code nothing is fetched and every action does nothing.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailsData
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses
import co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails
import co.valmera.edut.R
import javax.inject.Inject

/**
 * A coupon's overview (PARAM_COUPON_CODE): its discount, creator, status, limits, minimum cart
 * value, courses, students and redemptions, with the screens of its courses, students, usage,
 * history, sharing and help. PARAM_IS_EDITABLE lets its status, limits, minimum cart value,
 * courses and students be changed and the coupon be deleted.
 */
class CouponDetails : BaseActivity(), CouponDetailsView {

    @Inject
    lateinit var presenter: CouponDetailsPresenter<CouponDetailsView>

    private var code: String? = null
    private var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_details)
        // Injection has to come before onAttach: presenter is lateinit, and reading it earlier
        // throws UninitializedPropertyAccessException.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Details"
        // Both extras are read before open and setUpActions: editable is used at once to set
        // visibility, and code is read later on each tap.
        code = intent.getStringExtra("PARAM_COUPON_CODE")
        editable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        // Every row forwards the same two extras, so the child screens work on the same coupon
        // with the same edit permission.
        open(R.id.tv_coupon_courses, CouponSelectedCourses::class.java)
        open(R.id.tv_coupon_students, CouponStudentDetails::class.java)
        open(R.id.tv_coupon_usage, CouponUsageDetails::class.java)
        open(R.id.tv_coupon_history, CouponHistory::class.java)
        open(R.id.tv_coupon_share, CouponShare::class.java)
        open(R.id.tv_coupon_help, CouponHelp::class.java)
        setUpActions()
        // With no code, nothing is fetched and the views keep their layout defaults.
        code?.let { presenter.fetchCouponDetails(it) }
    }

    /** An empty limit is sent as none (null). */
    private fun setUpActions() {
        val status = findViewById<SwitchCompat>(R.id.sw_coupon_active)
        val actions = listOf(status, findViewById(R.id.b_save_total_limit), findViewById(R.id.b_save_user_limit),
                findViewById(R.id.b_save_min_cart), findViewById<Button>(R.id.b_delete_coupon))
        // Visibility is set once from editable; when the flag is false the switch, save buttons
        // and delete button are gone, so nothing on this screen can change the coupon.
        actions.forEach { it.visibility = if (editable) View.VISIBLE else View.GONE }
        // CompoundButton toggles before its click listener runs, so isChecked already holds the
        // requested status.
        status.setOnClickListener { code?.let { presenter.updateActive(it, status.isChecked) } }
        findViewById<Button>(R.id.b_save_total_limit).setOnClickListener {
            // valueOf trims the text, so " 25 " is sent as 25.
            code?.let { presenter.updateTotalLimit(it, valueOf(R.id.et_total_limit)?.toInt()) }
        }
        findViewById<Button>(R.id.b_save_user_limit).setOnClickListener {
            code?.let { presenter.updateUserLimit(it, valueOf(R.id.et_user_limit)?.toInt()) }
        }
        findViewById<Button>(R.id.b_save_min_cart).setOnClickListener {
            // Parsed as a Float, so 499.5 is sent unchanged, although showCouponDetails later
            // shows it rounded to 500.
            code?.let { presenter.updateMinimumCartValue(it, valueOf(R.id.et_min_cart_value)?.toFloat()) }
        }
        findViewById<Button>(R.id.b_delete_coupon).setOnClickListener {
            // Deletion only happens on the dialog's positive button; the answer comes back through
            // showStatusResult, which finishes the screen when isDelete is true.
            AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to delete the coupon code $code?")
                    .setNegativeButton("CANCEL") { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("DELETE") { _, _ -> code?.let { presenter.deleteCoupon(it) } }
                    .show()
        }
    }

    /**
     * Trims the field's text and turns an empty result into null: "  " gives null, " 7 " gives
     * "7".
     */
    private fun valueOf(fieldId: Int): String? = findViewById<EditText>(fieldId).text.toString().trim().ifEmpty { null }

    /**
     * code is read when the row is tapped, so a null code reaches the child screen as a null
     * extra.
     */
    private fun open(rowId: Int, screen: Class<*>) {
        findViewById<TextView>(rowId).setOnClickListener {
            startActivity(Intent(this, screen)
                    .putExtra("PARAM_COUPON_CODE", code)
                    .putExtra("PARAM_IS_EDITABLE", editable))
        }
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, acts like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showCouponDetails(couponDetailsData: CouponDetailsData?) {
        // A null reply or null data leaves the current views untouched.
        val data = couponDetailsData?.data ?: return
        findViewById<TextView>(R.id.tv_coupon_name).text = data.name
        findViewById<TextView>(R.id.tv_coupon_code).text = "CODE : ${data.code}"
        // PERCENTAGE turns 15.0 into 15% OFF; any other type puts the rupee_symbol string before
        // the rounded amount.
        findViewById<TextView>(R.id.tv_coupon_discount).text =
                if (data.type == "PERCENTAGE") "${data.amount?.let { Math.round(it) }}% OFF" else "${getString(R.string.rupee_symbol)} ${data.amount?.let { Math.round(it) }} OFF"
        findViewById<TextView>(R.id.tv_coupon_created_by).text = data.createdBy
        findViewById<TextView>(R.id.tv_coupon_students).text = "Students (${data.userCount ?: 0})"
        findViewById<TextView>(R.id.tv_coupon_usage).text = "Usage (${data.redeemCount ?: 0})"
        findViewById<TextView>(R.id.tv_coupon_courses).text = "Courses (${data.courseCount ?: 0})"
        // Comparing with true maps null to off. Setting isChecked from code doesn't call the click
        // listener, so a refresh never sends an update.
        findViewById<SwitchCompat>(R.id.sw_coupon_active).isChecked = data.isActive == true
        // A null limit fills an empty field, and valueOf turns an empty field back into null when
        // it is saved.
        findViewById<EditText>(R.id.et_total_limit).setText(data.totalLimit?.toString() ?: "")
        findViewById<EditText>(R.id.et_user_limit).setText(data.userLimit?.toString() ?: "")
        // Rounded to a whole number, so 249.6 shows as 250.
        findViewById<EditText>(R.id.et_min_cart_value).setText(data.minimumCartValueAllowed?.let { Math.round(it).toString() } ?: "")
    }

    /** A changed coupon is shown again as the server now has it. */
    override fun showUpdateResult(response: CouponActionResponse?, param: Int) {
        // param picks the message: 0 for the minimum cart value, 1 for the total limit, and any
        // other value for the per-student usage.
        showMessage(when (param) {
            0 -> "Minimum cart value updated"
            1 -> "Total limit updated"
            else -> "Usage per student updated"
        })
        code?.let { presenter.fetchCouponDetails(it) }
    }

    /** A deleted coupon closes its screen; a status change shows the coupon again. */
    override fun showStatusResult(response: CouponActionResponse?, isDelete: Boolean?, status: Boolean) {
        // isDelete is a nullable Boolean; only true closes the screen, and null or false
        // refetches.
        if (isDelete == true) finish() else code?.let { presenter.fetchCouponDetails(it) }
    }

    override fun onDestroy() {
        // This detach pairs with the onAttach in onCreate, so the presenter gives up this view
        // before it is destroyed.
        presenter.onDetach()
        super.onDestroy()
    }
}
