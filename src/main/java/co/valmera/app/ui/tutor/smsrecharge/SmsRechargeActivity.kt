/*
 * Lets a premium tutor buy SMS credits or, when launched with the live flag, live-stream hours,
 * and pay for them online. onCreate checks premium status and asks the presenter for pricing,
 * which comes back through showSmsDetails or showLiveStreamDetails and is stored in a field. The
 * chip and clear listeners edit the units text field, and every figure is read back from it
 * through currentSmsUnits. Paying opens CommonOnlinePayActivity for a result, and onActivityResult
 * hands the payment id to the presenter, whose success callback closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.edut.R

import kotlinx.android.synthetic.main.activity_sms_recharge.*

import java.util.Locale

import javax.inject.Inject

/**
 * Acts as the view for SmsRechargePresenter, which calls back into the show and success methods
 * below.
 */
class SmsRechargeActivity : BaseActivity(), SmsRechargeView {

    @Inject
    lateinit var presenter: SmsRechargePresenter<SmsRechargeView>

    /**
     * Holds the pricing from showSmsDetails; the SMS listeners and summary dereference it with !!,
     * so they assume it has already arrived.
     */
    private var smsDetailsData: SmsDetailsModel.SmsDetailsData? = null
    private var liveStreamData: LiveStreamResponseModel? = null
    /**
     * Readable from outside but set only once, from the launching intent, in onCreate; it picks
     * the SMS or live branch in every listener and callback.
     */
    var liveRecharge: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)

        // Defaults to SMS mode when the caller sends no PARAM_LIVE extra.
        liveRecharge = intent.getBooleanExtra(PARAM_LIVE, false)

        setupPresenter()
        initViews()

        // Injection in setupPresenter must come first, because isPremium is called on the injected
        // presenter; non-premium users see a toast and the screen closes before any request is
        // made.
        if (presenter.isPremium()) {
            if(liveRecharge) {
                presenter.getLiveStreamRechargeDetails()
            }
            else
                presenter.getSmsRechargeDetails()
        } else {
            showToast(getString(R.string.no_permission))
            finish()
        }
    }


//  Just setup presenter
    private fun setupPresenter() {
        // Fills the lateinit presenter; touching it before this line throws
        // UninitializedPropertyAccessException.
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

//  Setup views
    private fun initViews() {
        // The chips add to the current count instead of replacing it, so two taps on a 100 chip
        // give 200.
        setupToolbar(liveRecharge)

//        btn_-->button
//        tv_-->textView
        tv_min_sms.setOnClickListener {

//          currentSmsUnits-->textView.text
//          add minimumSms -->string
//          setText of tv_sms_units with addition of above two
            if(liveRecharge) {
                tv_sms_units.setText((currentSmsUnits + liveStreamData?.data?.minimumLive!!).toString())
                updateLiveSummary()
            }
            else{
                tv_sms_units.setText((currentSmsUnits + smsDetailsData!!.minimumSMS).toString())
                updateSmsSummary()
            }
        }
        tv_min_sms_2x.setOnClickListener {
            if(liveRecharge) {
                tv_sms_units.setText((currentSmsUnits + liveStreamData?.data?.minimumLive!! * 2).toString())
                updateLiveSummary()
            }
            else{
                tv_sms_units.setText((currentSmsUnits + smsDetailsData!!.minimumSMS * 2).toString())
                updateSmsSummary()
            }
        }
        tv_min_sms_5x.setOnClickListener {
            if(liveRecharge){
                tv_sms_units.setText((currentSmsUnits + liveStreamData?.data?.minimumLive!! * 4).toString())
                updateLiveSummary()
            }
            else {
                tv_sms_units.setText((currentSmsUnits + smsDetailsData!!.minimumSMS * 5).toString())
                updateSmsSummary()
            }
        }

        tv_clear.setOnClickListener {
            tv_sms_units.setText(null)
            if(liveRecharge)
                updateLiveSummary()
            else
                updateSmsSummary()
        }

        btn_pay.setOnClickListener {

            // An empty field reads as 0 through currentSmsUnits, so this also blocks paying with
            // nothing entered.
            if(currentSmsUnits==0L) {
                showToast("Select Non-zero value")
            }
            else{
                if(liveRecharge){
                    // The floor is any outstanding negative credits plus the minimum pack, for
                    // example 3 + 2 = 5, so 4 hours shows the message and 5 goes on to payment.
                    val minCredits: Long = ((liveStreamData!!.data?.negativeCredits ?: 0L) + liveStreamData!!.data?.minimumLive!!)
                    Log.d("mincredits",minCredits.toString())
                    if(currentSmsUnits < minCredits) showMessage("Minimum Recharge Should be of $minCredits")
                    else{
                        // Live prices are in rupees, so the taxed total is multiplied by 100; for
                        // 2 hours at 100 with 18% tax, amt is 200, tax is 36, and 23600 paise is
                        // sent.
                        val amt = roundToTwoDecimals(currentSmsUnits.toFloat() * liveStreamData!!.data?.perLiveCost!!)

//                          amount is sent in paise
                        startPayment((100 * (amt + roundToTwoDecimals(amt * liveStreamData!!.data?.tax!! / 100))).toLong(),
                                currentSmsUnits,
                                "Live Recharge")
                    }
                }
                else {
//                  per sms cost is already in paise
                    startPayment(((currentSmsUnits * smsDetailsData!!.perSmsCost).toFloat() + roundToTwoDecimals(smsDetailsData!!.tax!!.toFloat() * (currentSmsUnits * smsDetailsData!!.perSmsCost).toFloat() / 100)).toLong(),
                            currentSmsUnits,
                            "SMS Recharge")
                }

            }
        }
    }

//  called from couple of above listeners to update the sms summary
//  @params none
    private fun updateSmsSummary() {
//      set total sms data
        tv_total_sms.text = currentSmsUnits.toString()

//      set subtotal,GST and total price accordingly
        val subTotal = currentSmsUnits * smsDetailsData!!.perSmsCost/100
        // For 500 SMS at 20 paise with 18% tax, subTotal is 500*20/100 = 100 rupees, gst is 18 and
        // the total is 118; the pay branch sends the same amount in paise, 10000 + 1800 = 11800.
        val gst = roundToTwoDecimals(smsDetailsData!!.tax!!.toFloat() * subTotal/100)
        val total = subTotal+gst

        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subTotal
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + gst
        tv_price.text = getString(R.string.rupee_symbol) + " " + total
        btn_pay.text = "Recharge for ${getString(R.string.rupee_symbol)} $total"
//        changing color of tv_clear, normal if not zero, else grey
        if(currentSmsUnits==0L) tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        else tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

//    called from couple of above listeners to update the live summary
//  @params none
    private fun updateLiveSummary() {
//        set total duration
        tv_total_sms.text = currentSmsUnits.toString()

        // Cost is rounded before tax, and tax is rounded again, so the shown total matches the
        // amount built in the pay listener.
        val subTotal = roundToTwoDecimals(currentSmsUnits.toFloat() * liveStreamData!!.data?.perLiveCost!!)
        val gst = roundToTwoDecimals(liveStreamData!!.data?.tax!! * subTotal / 100)
        val total = subTotal+gst

            tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subTotal
            tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + gst
            tv_price.text = getString(R.string.rupee_symbol) + " " + total
        btn_pay.text = "Recharge for ${getString(R.string.rupee_symbol)} ${roundToTwoDecimals(total)}"
//        changing color of tv_clear, normal if not zero, else grey
        if(currentSmsUnits==0L) tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        else tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Formats with Locale.US so the decimal separator is always a dot, which toFloat can parse;
     * for example, 107.726 becomes "107.73" and then 107.73f.
     */
    private fun roundToTwoDecimals(number: Float): Float {
        return String.format(Locale.US,"%.2f",number).toFloat()
    }

//    override to function to implement click listener to go the back in activity
//  @params element MenuItem
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is treated as back.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

//    callback in view from the presenter to get the data from the api
//      and emulate the obtained data on screen for various parameters
//  @params smsDetails SmsDetailsData object
    override fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        // Stored first because updateSmsSummary and the listeners read it from the field, not from
        // the parameter.
        smsDetailsData = smsDetails

//        tv_-->textView
        tv_sms_left_text.text = "SMS Left:"
        tv_sms_left.text = smsDetails!!.smsLeft.toString()

        // Chip labels are built from the same multiples that the chip listeners add to the count.
        tv_min_sms.text = String.format("+ %d", smsDetails.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", smsDetails.minimumSMS.times(2))
        tv_min_sms_5x.text = String.format("+ %d", smsDetails.minimumSMS.times(5))
        tv_note.text = smsDetails.text

        // Clears any earlier selection, and updateSmsSummary at the end then rewrites these zeros
        // with rupee-prefixed values.
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = "Recharge"
        totalText.text = "Total SMS"

        // The GST row is shown only for a positive rate and is hidden when the rate is zero.
        if(smsDetails.tax!!.toFloat()>0){
            llGst.visibility = View.VISIBLE
            gstText.text = "GST (${smsDetails.tax}%)"
        }
        else{
            llGst.visibility = View.GONE
        }

        updateSmsSummary()
    }

//  for live recharge
    override fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {
        // Stored in the field because the parameter shadows it, and the live listeners and summary
        // read the field.
        this.liveStreamData = liveStreamData
//        tv_-->textView
        tv_sms_left_text.text = "Duration Left:"
        tv_sms_left.text = liveStreamData.data?.durationLeft

        tv_min_sms.text = String.format("+ %d", liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = String.format("+ %d", liveStreamData.data?.minimumLive!!.times(2))
        tv_min_sms_5x.text = String.format("+ %d", liveStreamData.data?.minimumLive!!.times(4))
        tv_note.text = liveStreamData.data?.text

        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = "Recharge"
        // In live mode the shared SMS widgets are relabelled to show hours instead of message
        // counts.
        totalText.text = "Total Duration (in hrs)"

        if(liveStreamData.data?.tax!!>0){
            llGst.visibility = View.VISIBLE
            gstText.text = "GST (${liveStreamData.data?.tax}%)"
        }
        else{
            llGst.visibility = View.GONE
        }
        updateLiveSummary()
    }

//    message for the completion of live recharge api post response from payment successful api call
//  @params none
    override fun onLiveRechargeSuccess() {
        showToast("Live Stream recharge success")
        // An empty intent only carries RESULT_OK, so the caller learns that a recharge happened
        // and can refresh.
        Intent().also { result ->
            setResult(Activity.RESULT_OK, result)
        }
        finish()
    }
//      message for the completion of sms recharge api post response from payment successful api call
//  @params none
    override fun onSmsRechargeSuccess() {
        showToast("SMS recharge success")
        Intent().also { result ->
            setResult(Activity.RESULT_OK, result)
        }

        finish()
    }

//    receives the payment result and passes the recharge to the presenter
//  @params requestcode, resultcode, data(payment object)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CODE_CUSTOM_PAY tells this payment result apart from any other activity result, and
        // cancelled or failed payments are ignored.
        if (requestCode == CODE_CUSTOM_PAY && resultCode == Activity.RESULT_OK) {
            // Without a payment id there is nothing to confirm with the server, so the recharge
            // call is skipped.
            val pId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            if (pId == null) {
                showToast("Error Occurred")
                return
            }

            if(liveRecharge)
                // The units are read again from the text field, so they are the ones still shown
                // after returning from payment; a missing PARAM_AMOUNT becomes 0.
                presenter.onLiveRechargeApiCall(pId, data?.getLongExtra("PARAM_AMOUNT", 0) ?: 0, currentSmsUnits)
            else
                presenter.onSmsRechargeApiCall(pId, data?.getLongExtra("PARAM_AMOUNT", 0) ?: 0, currentSmsUnits)
        }
    }

    /**
     * Detaches before super so the presenter stops calling back into a view that is being
     * destroyed.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Returns null because this screen is driven by the presenter and not by a view model.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

//    initialise the payment dictionary
//  @params amount(LONG), id = units, and label(live or sms)
    private fun startPayment(amount: Long, id: Long, label: String) {
        Log.d("amount",amount.toString())
        // The amount is in paise, the units travel as a string under PARAM_ID, and the label names
        // which recharge it is; the result returns to onActivityResult.
        startActivityForResult(
                Intent(this, CommonOnlinePayActivity::class.java)
                        .putExtra("PARAM_AMOUNT", amount)
                        .putExtra("PARAM_ID", id.toString())
                        .putExtra("PARAM_ID_LABEL", label),
                CODE_CUSTOM_PAY)
    }

//    fetch the data from the textview of current units
//  @params none
    private val currentSmsUnits get() = if (TextUtils.isEmpty(tv_sms_units.text)) 0L else tv_sms_units.text.toString().toLong()

    /**
     * Callers put PARAM_LIVE as a boolean extra to open live mode, and CODE_CUSTOM_PAY is matched
     * in onActivityResult.
     */
    companion object {
        const val PARAM_LIVE = "live"
        const val CODE_CUSTOM_PAY = 6009
    }

//    format the toolbar if to design screen while recharge/or live recharge 
//  @params liveRecharge boolean
    private fun setupToolbar(liveRecharge : Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // Must come before the supportActionBar!! calls, which are null until a toolbar is
        // installed.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if(liveRecharge)
            supportActionBar!!.title = this.getString(R.string.recharge_live)
        else
            supportActionBar!!.title = this.getString(R.string.sms_recharge_header)
    }
}
