/*
 * Runs a Razorpay checkout for an amount passed in the launching intent and reports the outcome
 * back as the activity result. onCreate reads the extras, injects and attaches the presenter, then
 * calls openCheckout, which builds the options JSON from the extras and from the presenter's user
 * and organization data. Razorpay then calls onPaymentSuccess or onPaymentError through
 * PaymentResultListener; each logs analytics, sets RESULT_OK or RESULT_CANCELED and finishes.
 * Fields filled in onCreate are shared by the checkout notes and both tracking methods.
 */
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import co.valmera.app.data.analytics.AnalyticsHelper2
import co.valmera.app.data.analytics.AnalyticsTracker2
import co.valmera.app.data.analytics.uxcam.UxCamSingleton
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.LogUtils
import co.valmera.edut.R

import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import org.json.JSONObject

import javax.inject.Inject

class CommonOnlinePayActivity : BaseActivity(), PaymentResultListener {

    companion object {
        private const val PARAM_AMOUNT = "PARAM_AMOUNT"
        private const val PARAM_ID = "PARAM_ID"
        private const val PARAM_ID_LABEL = "PARAM_ID_LABEL"

        private const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        private const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        private const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        private const val PARAM_STATE = "PARAM_STATE"

        /**
         * The only result key that is public; the success result also carries the amount and the
         * PARAM_ID value under the private keys.
         */
        const val PARAM_RAZORPAY_ID = "PARAM_RAZORPAY_ID"
    }

    @Inject
    lateinit var presenter: MvpPresenter2<MvpView>

    @Inject
    lateinit var uxCamSingleton: UxCamSingleton

    /**
     * Amount as handed to Razorpay, which counts in the smallest currency unit;
     * trackCoursePurchase divides it by 100.
     */
    private var amount: Long = 0L
    private var id: String? = null
    private var idLabel: String? = null

    /**
     * Set only for orderId payments; it stays null otherwise and is reported as 0 by
     * trackCoursePurchase.
     */
    private var isCouponApplied: Int? = null
    private var couponCode: String? = null
    private var redemptionId: String? = null
    private var courseId: String? = null
    private var courseName: String? = null
    private var state: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_online_pay)
        // Injection has to happen before openCheckout, which reads the presenter for prefill and
        // notes.
        attachPresenter()

        // All three extras are required. If any is missing, the user sees a toast and the activity
        // finishes without opening checkout.
        if (intent.hasExtra(PARAM_AMOUNT) && intent.hasExtra(PARAM_ID) && intent.hasExtra(PARAM_ID_LABEL)) {
            amount = intent.getLongExtra(PARAM_AMOUNT, 0L)
            id = intent.getStringExtra(PARAM_ID)
            idLabel = intent.getStringExtra(PARAM_ID_LABEL)

            // The comparison ignores case, so ORDERID also takes the cart path; the coupon extras
            // are read only here.
            if (idLabel.equals("orderId", true)) {
                isCouponApplied = intent.getIntExtra(PARAM_IS_COUPON_APPLIED, 0)
                couponCode = intent.getStringExtra(PARAM_COUPON_CODE)
                redemptionId = intent.getStringExtra(PARAM_REDEMPTION_ID)
            }

            if (intent.hasExtra(PARAM_COURSE_ID)) {
                courseId = intent.getStringExtra(PARAM_COURSE_ID)
            }

            if (intent.hasExtra(PARAM_COURSE_NAME)) {
                courseName = intent.getStringExtra(PARAM_COURSE_NAME)
            }

            if (intent.hasExtra(PARAM_STATE)) {
                state = intent.getStringExtra(PARAM_STATE)
            }
            openCheckout(amount)
        } else {
            showToast("Error loading!! Try again")
            finish()
        }
    }

    private fun attachPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    private fun openCheckout(totalPayable: Long) {
        val checkout = Checkout()
        try {
            val options = JSONObject()
            options.put("name", getString(com.razorpay.R.string.app_name))
            options.put("currency", "INR")
            options.put("amount", totalPayable)
            val retryObj = JSONObject()
            retryObj.put("email", true)
            retryObj.put("contact", true)
            options.put("readonly", retryObj)
            val obj = JSONObject()
            // Produces a '#' followed by six uppercase hex digits, the form the theme color
            // expects.
            val colorCode = String.format("#%06X", 393309)
            obj.put("color", colorCode)
            options.put("theme", obj)
            val preFill = JSONObject()
            preFill.put("email", presenter.getUserEmail())
            preFill.put("contact", presenter.userMobile)
            options.put("prefill", preFill)

            val notes = JSONObject()
            // The id is stored under its own label as key, for example under orderId for cart
            // payments, which also add the coupon fields below.
            notes.put(idLabel, id)
            if (idLabel.equals("orderId", true)) {
                notes.put("type", "cart")
                notes.put("isCouponApplied", isCouponApplied)
                notes.put("redemptionId", redemptionId)
                notes.put("couponCode", couponCode)
            }
            // With org.json, a null value removes the key instead of storing it, so missing
            // organization details or coupon data leave those notes out.
            notes.put("orgId", presenter.getSavedOrganizationDetails()?.orgId)
            notes.put("userId", presenter.userBaseModel.id)
            notes.put("orgCode", presenter.getSavedOrganizationDetails()?.orgCode)
            notes.put("deviceType", "Android - ${Build.VERSION.SDK_INT}")
            if (state != null)
                notes.put("state", state)
            options.put("notes", notes)

            checkout.setImage(R.mipmap.ic_launcher)
            checkout.setFullScreenDisable(true)
            checkout.open(this, options)
        } catch (e: Exception) {
            showToast("Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    override fun onPaymentError(code: Int, response: String?) {
        // Analytics sits in its own try, so a tracking failure cannot stop the result from being
        // set or the activity from finishing.
        try {
            val eventParam = kotlin.collections.HashMap<String, Any?>()
            eventParam["paymentStatus"] = "ERROR"
            eventParam["paymentType"] = idLabel ?: ""
            eventParam["id"] = id ?: ""
            AnalyticsTracker2.trackEvent(this, eventParam)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
        try {
            trackPaymentAction("Purchase failed")
            trackCoursePurchase(false)

            // Callers see RESULT_CANCELED with an empty intent; the error code and response go
            // only into the toast.
            setResult(Activity.RESULT_CANCELED, Intent())
            showToast("Payment failed: ($code) $response")
            finish()
        } catch (ex: Exception) {
            LogUtils.logError("Exception in Razorpay onPaymentError", ex)
        }
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            val eventParam = kotlin.collections.HashMap<String, Any?>()
            eventParam["paymentStatus"] = "SUCCESS"
            eventParam["paymentType"] = idLabel ?: ""
            eventParam["id"] = id ?: ""
            AnalyticsTracker2.trackEvent(this, eventParam)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
        try {
            trackPaymentAction("Purchase successful")
            trackCoursePurchase(true)

            // RESULT_OK carries the amount in the same unit as sent to checkout, the Razorpay
            // payment id and the original id.
            setResult(Activity.RESULT_OK, Intent()
                .putExtra(PARAM_AMOUNT, amount)
                .putExtra(PARAM_RAZORPAY_ID, razorpayPaymentId)
                .putExtra(PARAM_ID, id))
            finish()
        } catch (ex: Exception) {
            LogUtils.logError("Exception in Razorpay onPaymentSuccess", ex)
        }
    }

    /**
     * Sends nothing unless a course id came in the intent; courseName is added only when present.
     */
    private fun trackPaymentAction(action: String) {
        if (courseId != null) {
            val eventParams = HashMap<String, Any?>().apply {
                put("ACTION", action)
                put("userId", presenter.userBaseModel.id)
                put("orgCode", presenter.getSavedOrganizationDetails()?.orgCode)
                put("courseId", courseId)
                courseName?.let {
                    put("courseName", it)
                }
            }
            AnalyticsHelper2.trackEvent(this, eventParams)
        }
    }

    /**
     * It is used to track event on UxCam
     * Course Purchased Event
     */
    private fun trackCoursePurchase(isSuccess: Boolean) {
        if (courseId != null) {
            val eventParams = HashMap<String, Any?>().apply {
                put("courseId", courseId)
                put("courseName", courseName ?: "")
                // Integer division turns the unit amount into whole rupees and drops any
                // remainder, so 49950 becomes 499.
                put("amount", if (amount > 0L) amount / 100 else 0L)
                put("isCouponApplied", isCouponApplied ?: 0)
                put("couponCode", couponCode ?: "")
                put("state", state ?: "")
                put("isSuccess", if (isSuccess) 1 else 0)
            }
            uxCamSingleton.trackEvent("Course Purchased Event", eventParams)
        }
    }

    override fun getToolbarHelper(): BaseViewModel? {
        return null
    }

    /**
     * The presenter is detached before the base class tears down the activity.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

}
