/*
 * Shows one course's details, its sub-course batches, its price or payment summary, and lets the
 * user buy it, share it or download a receipt. The course id comes from a link URI or an intent
 * extra, and CourseDetailPresenter fetches the course and calls back into showCourseDetail or
 * showError. Buying opens CommonOnlinePayActivity under request 6009, and the returned payment id
 * goes back to the presenter. After a purchase the screen restarts itself with
 * PARAM_COURSE_PURCHASED, so the fresh copy shows the success sheet. Opening an unpurchased batch
 * goes through ContentActivity under request 6008, and a RESULT_OK from it leads to the same
 * restart.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.ImageUtils2
import co.valmera.app.utils.ShareUtils
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseActivity(), CourseBatchAdapter.OnBatchClickListener, CourseDetailView {

    // Created once in setupViews and refilled on every showCourseDetail call.
    private var batchAdapter: CourseBatchAdapter? = null
    // -1 marks "no course id found", and onCreate closes the screen when it stays -1.
    private var courseId = -1
    // Holds totalPayableAmount and is set only in the unpurchased branch, so for a purchased
    // course onBatchSelected passes 0.
    private var amount: Long = 0
    // Chooses between OnlineBatchDetailActivity and ContentActivity when a batch is tapped.
    private var isPurchased = false
    private var finalPrice = 0f

    // Filled by activityComponent.inject in setupPresenter, and read nowhere before that call.
    @Inject
    lateinit var presenter: CourseDetailPresenter<CourseDetailView>

    companion object {

    }

    // The presenter is injected and attached first, because the extras branch already calls
    // presenter.isTutor(). The views are built before the fetch, so the adapter exists when the
    // result arrives.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)

        setupPresenter()
        setupViews()

        // A link launch takes priority; otherwise the id is read from the extra, and launches with
        // neither leave courseId at -1.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            // deep link: the course id is the third path segment
            val data: Uri = intent.data!!
            // For a path like /x/y/42 the segments are ["x","y","42"], giving 42; a non-numeric
            // segment makes toInt throw.
            val courseId = data.pathSegments[2]

            this.courseId = courseId.toInt()
        } else if (intent.hasExtra("PARAM_COURSE_ID")) {
            // The analytics event fires only on this path, not for link launches.
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)

            if (presenter.isTutor())
                AppConstants.trackTutorEvent(this, "Course click tutor")
            else
                AppConstants.trackStudentEvent(this, "Course click student")
        }

        // Also catches an extra that was explicitly -1.
        if (courseId == -1) {
            showMessage("Error loading, try again!!")
            finish()
            return
        }

        presenter.fetchCourseDetail(courseId)
    }

    // inject must come before attachView, since the presenter field is uninitialised until then.
    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    // Needs the toolbar set as the support action bar before the home button is enabled and the
    // title can be set in showCourseDetail.
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    // The toolbar's up arrow goes through onBackPressed, so it gets the same task-root handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // Nested scrolling is turned off for the batch list so scroll gestures go to
    // nested_scroll_view.
    private fun setupViews() {
        setupToolbar()
        ViewCompat.setNestedScrollingEnabled(rv_batches, false)
        batchAdapter = CourseBatchAdapter(this, ArrayList(), listener = this)
        rv_batches.adapter = batchAdapter
        rv_batches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    // Reveals the content, hides the no-connection panel, then fills each section. Later steps use
    // model without ?. because model!! on the purchase flag has already asserted it is non-null.
    override fun showCourseDetail(model: CourseDetailModel?) {

        nested_scroll_view.visibility = View.VISIBLE
        ll_purchase.visibility = View.VISIBLE
        ll_no_connection.visibility = View.GONE

        // The flag is set only by the restart in showPurchaseSuccess or in onActivityResult.
        if (intent.hasExtra("PARAM_COURSE_PURCHASED")) {
            showPaymentSuccessSheet(model!!.name)
        }

        // With no thumbnail a dark foreground and the overlaid course name stand in for the
        // missing cover image.
        if (TextUtils.isEmpty(model?.thumbnail)) {
            layout_iv_cover.foreground = ColorDrawable(ContextCompat.getColor(this, R.color.shadow_black))
            tv_cover_course_name.visibility = View.VISIBLE
        } else {
            layout_iv_cover.foreground = null
            tv_cover_course_name.visibility = View.GONE
        }

        ImageUtils2.loadImage(iv_course_cover, model?.thumbnail, R.drawable.course_placeholder)
        supportActionBar!!.title = model?.name
        tv_course_name.text = model?.name
        tv_cover_course_name.text = model?.name
        tv_course_desc.text = model?.description

        if (TextUtils.isEmpty(model?.description)) tv_course_desc.visibility = View.GONE else tv_course_desc.visibility = View.VISIBLE

        // The read-more link appears only when the description view reports a trimmed length
        // shorter than its full length.
        if (tv_course_desc.trimLength < tv_course_desc.originalLength)
            tv_read_more.visibility = View.VISIBLE
        else
            tv_read_more.visibility = View.GONE

        if (tv_course_desc.isCollapsed) {
            tv_read_more.text = "Read More"
        } else {
            tv_read_more.text = "Read Less"
        }

        // The label is flipped from the current state before toggle() changes it, so it names the
        // next action.
        tv_read_more.setOnClickListener {
            if (tv_course_desc.isCollapsed) {
                tv_read_more.text = "Read Less"
            } else {
                tv_read_more.text = "Read More"
            }
            tv_course_desc.toggle()
        }

        // Non-lifetime courses show the expiry amount and a unit label, for example 6 and the unit
        // at index expiryDateType.
        if (model?.lifetime == AppConstants.YesNo.YES.value) {
            tv_timings.text = "Lifetime"
        } else {
            tv_timings.text = String.format("%d %s", model?.expiryDateValue, ShareUtils.getInstance().getPeriodUnits()[model?.expiryDateType!!])
        }

        // Also asserts that batches is non-null before the adapter is filled.
        tv_sub_courses_label.text = String.format("Sub Courses (%d)", model.batches!!.size)

        // Clearing first keeps a repeated showCourseDetail call from duplicating rows.
        batchAdapter!!.clearBatches()
        batchAdapter!!.addBatches(model.batches!!)

        if (model.isPurchased == AppConstants.YesNo.YES.value) {
            isPurchased = true

            // Only this branch shows the payment summary and receipt link; the other purchased
            // branch shows the price breakdown without a buy bar.
            if (presenter.selectedBatch == AppConstants.UserRole.STUDENT.value) {

                ll_payment_summary.visibility = View.VISIBLE
                ll_un_purchased.visibility = View.GONE
                ll_purchase.visibility = View.GONE

                // %.0f rounds half up, so price 1000 and discount 199.5 shows as the rupee symbol,
                // then 801/-.
                tv_amount_paid.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), (model.price - model.discount))
                tv_date_purchased.text = DateUtils.formatDate(model.receiptDate, getString(R.string.date_format_Z_gmt), getString(R.string.date_format_date_month_year))
                ll_download_receipt.setOnClickListener {
                    downloadReceipt(model.receiptUrl)
                }
            } else {
                ll_payment_summary.visibility = View.GONE
                ll_un_purchased.visibility = View.VISIBLE
                ll_purchase.visibility = View.GONE

                tv_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price)
                tv_discount.text = String.format("-%s %.0f/-", getString(R.string.rupee_symbol), model.discount)
                tv_final_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), (model.price - model.discount))
            }

        } else {
            // Shows the price breakdown and the buy bar, and records the amounts that
            // onBatchSelected forwards later.
            isPurchased = false

            ll_payment_summary.visibility = View.GONE
            ll_un_purchased.visibility = View.VISIBLE
            ll_purchase.visibility = View.VISIBLE

            tv_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price)
            tv_discount.text = String.format("-%s %.0f/-", getString(R.string.rupee_symbol), model.discount)
            tv_final_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), (model.price - model.discount))

            // Uses the same price minus discount as tv_final_price, but without a space after the
            // symbol.
            btn_purchase.text = String.format("Buy now for %s%.0f/-", getString(R.string.rupee_symbol), (model.price - model.discount))

            btn_purchase.setOnClickListener {

                AppConstants.trackStudentEvent(this, "Buy now click student")

                // The request code 6009 is matched in onActivityResult, and PARAM_AMOUNT carries
                // totalPayableAmount, not the displayed final price.
                startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                        .putExtra("PARAM_AMOUNT", model.totalPayableAmount)
                        .putExtra("PARAM_ID", courseId.toString())
                        .putExtra("PARAM_ID_LABEL", "courseId")
                        .putExtra("PARAM_COURSE_ID", model.id.toString())
                        .putExtra("PARAM_COURSE_NAME", model.name),
                        6009)

            }
            amount = model.totalPayableAmount
            finalPrice = model.price - model.discount
        }

        setupTermsLink(model.tncUrl)

        if (TextUtils.isEmpty(model.shareUrl)) {
            ll_share_course.visibility = View.GONE
        } else {
            ll_share_course.visibility = View.VISIBLE
        }

        // The listener is attached even when the row is hidden; model.shareUrl!! relies on the row
        // only being visible with a non-empty URL.
        ll_share_course.setOnClickListener {

            if (presenter.isStudent())
                AppConstants.trackStudentEvent(this, "Share course click student")
            else if (presenter.isTutor())
                AppConstants.trackTutorEvent(this, "Share course click tutor")

            ShareUtils.getInstance().shareOnWhatsApp(this, model.shareUrl!!, null)
        }
    }

    // Restarts this screen with the purchased flag instead of reloading in place, so the new copy
    // fetches fresh data and shows the success sheet.
    override fun showPurchaseSuccess() {
        AppConstants.trackStudentEvent(this, "Course purchased")

        startActivity(Intent(this, CourseDetailActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_PURCHASED", true))

        finish()
    }

    // Hides content and the buy bar together so no stale price stays tappable.
    override fun showError(message: String?) {
        nested_scroll_view.visibility = View.GONE
        ll_purchase.visibility = View.GONE
        ll_no_connection.visibility = View.VISIBLE
        tv_no_connection_msg.text = message
    }

    // 6009 returns from payment and 6008 returns from ContentActivity; other codes or non-OK
    // results do nothing here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {
            val razorpayPaymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            // A missing extra or a null data intent both give 0.
            val amount = data?.getLongExtra("PARAM_AMOUNT", 0L) ?: 0L

            // Without a payment id the purchase is not sent to the presenter.
            if (razorpayPaymentId != null)
                presenter.purchaseCourse(courseId, razorpayPaymentId, amount)
            else showMessage("Error Occurred")

        } else if (requestCode == 6008 && resultCode == Activity.RESULT_OK) {
            // ContentActivity reporting RESULT_OK is handled as a completed purchase.
            startActivity(Intent(this, CourseDetailActivity::class.java)
                    .putExtra("PARAM_COURSE_ID", courseId)
                    .putExtra("PARAM_COURSE_PURCHASED", true))

            finish()
        }
    }

    // An empty or null URL stops early; otherwise the download runs in
    // DownloadPaymentReceiptService, with the URL wrapped in a Bundle under param_bundle.
    private fun downloadReceipt(downloadUrl: String?) {
        if (TextUtils.isEmpty(downloadUrl)) {
            showMessage("Receipt not generated yet!!")
        } else {
            // Without storage permission it asks under request code 69, and onPermissionResult
            // retries.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val bundle = Bundle()
                bundle.putString("param_download_url", downloadUrl)
                startService(Intent(this, DownloadPaymentReceiptService::class.java)
                        .putExtra("param_bundle", bundle))
                showMessage("Receipt is being downloaded!!\nCheck notification")
            } else
                requestPermissions(69, *presenter.getPermissionEnums(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    // A denial for request 69 only shows a message; every other case replays the receipt click,
    // which runs downloadReceipt again.
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == 69 && !isGranted) {
            showMessage("Storage permission required for downloading receipt !!")
        } else {
            ll_download_receipt.performClick()
        }
    }

    // Hides the terms line when there is no URL; otherwise it makes part of the terms string a
    // link that opens tncUrl.
    private fun setupTermsLink(tncUrl: String?) {

        if (TextUtils.isEmpty(tncUrl)) {
            tv_t_c.visibility = View.GONE
            return
        }

        tv_t_c.visibility = View.VISIBLE

        // setSpan throws IndexOutOfBoundsException if the string is shorter than 69 characters;
        // the catch then leaves the plain visible text view unchanged.
        try {
            val ss = SpannableString(getString(R.string.video_store_t_c))
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ErrorLogger.openLink(this@CourseDetailActivity, tncUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true
                    ds.color = ContextCompat.getColor(this@CourseDetailActivity, R.color.link)
                }
            }

            // the link covers a fixed character range of the terms text
            ss.setSpan(clickableSpan, 45, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_t_c.text = ss
            tv_t_c.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight stops LinkMovementMethod from drawing a coloured box over
            // the tapped link.
            tv_t_c.highlightColor = Color.TRANSPARENT
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Purchased courses open the batch directly; unpurchased ones open a preview under 6008 with
    // the display price, whose OK result is handled as a purchase.
    override fun onBatchSelected(courseDetailBatchModel: CourseDetailModel.CourseDetailBatchModel) {
        if (isPurchased) {
            startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                    .putExtra("PARAM_FOLDER_ID", -1)
                    .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                    .putExtra("PARAM_BATCH_NAME", courseDetailBatchModel.name)
                    .putExtra("PARAM_AMOUNT", amount)
                    .putExtra("PARAM_COURSE_ID", courseId)
            )
        } else {
            startActivityForResult(Intent(this, ContentActivity::class.java)
                    .putExtra("PARAM_FOLDER_ID", -1)
                    .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                    .putExtra("PARAM_IS_PURCHASED", false)
                    .putExtra("PARAM_AMOUNT", amount)
                    .putExtra("PARAM_TITLE", courseDetailBatchModel.name)
                    .putExtra("PARAM_DISPLAY_AMOUNT", finalPrice)
                    .putExtra("PARAM_COURSE_ID", courseId)
                    , 6008)
        }
    }

    // Detaches the presenter before super so later callbacks don't reach a destroyed view.
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    // When nothing sits beneath this screen in its task, such as a launch from a link, back goes
    // to LoginLandingActivity instead of leaving the app.
    override fun onBackPressed() {
        if (isTaskRoot) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
        } else
            super.onBackPressed()
    }

    // Both sheet buttons only dismiss it; the course page behind it is already showing.
    fun showPaymentSuccessSheet(courseName: String?) {

        val paymentSuccessBottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)
        val tvCourseName: TextView = view.findViewById(R.id.tv_course_name)
        val btnAccessCourse: Button = view.findViewById(R.id.btn_sheet_course)
        val tvAccessLater: TextView = view.findViewById(R.id.tv_check_later)

        tvCourseName.text = courseName

        btnAccessCourse.setOnClickListener {
            paymentSuccessBottomSheet.dismiss()
        }
        tvAccessLater.setOnClickListener {
            paymentSuccessBottomSheet.dismiss()
        }
        paymentSuccessBottomSheet.setContentView(view)
        paymentSuccessBottomSheet.show()
    }

    // Returns null because this screen is driven by the presenter, not a view model.
    override fun getViewModel(): BaseViewModel? {
        return null
    }
}
