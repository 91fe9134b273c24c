/*
 * Shows a sign-up bottom sheet that takes a mobile number, sends it to OtpActivity for
 * verification, and reports the verified number, OTP token and session id to the host through
 * BottomSheetListener. newInstance packs deep-link text into the arguments, onCreate turns them
 * into two subtitles, and onCreateView shows them and wires the buttons. The number typed at click
 * time is kept in mobileNumber so onActivityResult can check it and pass it on when the OTP screen
 * returns. The close icon and dismissal both end in onCloseClicked.
 */
package co.valmera.app.ui.common.signup.bottomsheet

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ViewIds
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BottomSheetBaseActivityViewModel
import co.valmera.app.ui.common.otp.OtpActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import logging.util.Logger

class SignUpBottomSheet: BottomSheetDialogFragment() {
    companion object {
        /**
         * Stores the subtitles and source under the keys onCreate reads back; build the sheet
         * through here, since onCreate sets the lateinit subtitles only when arguments exist and
         * onCreateView would fail reading them otherwise.
         */
        fun newInstance(deeplinkModel: DeeplinkModel): SignUpBottomSheet {
            val fragment = SignUpBottomSheet().apply {
                val bundle = Bundle()
                bundle.putCharSequence("paramSubtitle1", deeplinkModel.paramTwo)
                bundle.putCharSequence("paramSubtitle2", deeplinkModel.paramThree)
                bundle.putCharSequence("paramSource", deeplinkModel.paramSource)

                arguments = bundle
            }

            return fragment
        }
    }

    private var listener: BottomSheetListener? = null
    private var mobileNumber: String? = null
    private lateinit var viewModel: BottomSheetBaseActivityViewModel
    private lateinit var subtitleText1: CharSequence
    private lateinit var subtitleText2: CharSequence
    private var source: String? = null

    /**
     * Builds the second subtitle when none was passed: with no student count it bolds characters
     * 11 to 15 of the fixed line, which is "100%"; otherwise it bolds only the count, so a count
     * of "5,000" gives "Trusted by 5,000 students" with bold from 11 to 16. viewModel must already
     * be set.
     */
    private fun buildTrustedByText(): CharSequence {
        val studentsCount = viewModel.getTotalStudents()
        if (studentsCount.isNullOrEmpty()) {
            val span = SpannableString("Learn with 100% data privacy")
            span.setSpan(StyleSpan(Typeface.BOLD), 11, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            return span
        }

        val finalText = StringBuffer()
        finalText.append("Trusted by ")
        val spanStart = finalText.length
        finalText.append(studentsCount)
        val spanEnd = finalText.length
        finalText.append(" students")
        val span = SpannableString(finalText)
        span.setSpan(StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return span
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Null when the host does not implement the interface; every listener callback below is
        // then skipped and only a warning is logged.
        listener = activity as? BottomSheetListener
        if (listener == null) Logger.w("BottomSheetInteractor Not Implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is shared with the host activity and must be assigned before
        // buildTrustedByText runs below.
        activity?.let {
            viewModel = ViewModelProvider(it).get(BottomSheetBaseActivityViewModel::class.java)
        }

        arguments?.let {
            subtitleText1 = it.getCharSequence("paramSubtitle1") ?: "You are currently viewing as a guest. Log in to get full access of the app."
            subtitleText2 = it.getString("paramSubtitle2") ?: buildTrustedByText()
            source = it.getString("paramSource")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_sign_up, container, false)

        root.findViewById<TextView>(ViewIds.tv_subtitle1).text = subtitleText1
        root.findViewById<TextView>(ViewIds.tv_subtitle2).text = subtitleText2

        root.findViewById<Button>(ViewIds.bt_done).setOnClickListener {
            trackEvent("Sign up Click", source)
            // Kept in the field so onActivityResult can validate and report the same number after
            // verification.
            mobileNumber = root.findViewById<EditText>(ViewIds.et_mobile).text?.toString()
            openOtpScreen(root.findViewById<EditText>(ViewIds.et_mobile).text?.toString())
        }

        root.findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            listener?.onCloseClicked()
        }

        return root
    }

    private fun openOtpScreen(mobileNumber: String?) {
        // Rejects empty input, anything not exactly 10 characters and anything
        // ViewUtils.isValidPhone refuses, with a toast and no navigation.
        if (mobileNumber.isNullOrEmpty() || mobileNumber.length != 10 || !ViewUtils.isValidPhone(mobileNumber)) {
            Toast.makeText(context, "Check entered number!", Toast.LENGTH_SHORT).show()
            return
        }

        val intent = Intent(activity, OtpActivity::class.java)
        intent.putExtra("param_mobile_number_or_email", mobileNumber)
        intent.putExtra("param_is_retry_via_call_enabled", AppConstants.YesNo.YES.value)
        intent.putExtra("PARAM_LOGIN_TYPE", 0)
        intent.putExtra("param_manual_otp", AppConstants.YesNo.YES.value)
        // 1354 is the request code onActivityResult filters on.
        startActivityForResult(intent, 1354)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onCloseClicked()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode != 1354) return

        val mobileNumber = this.mobileNumber
        // Cancelled or data-less results are ignored without notifying the listener.
        if (resultCode != Activity.RESULT_OK || data == null) return

        if (!ViewUtils.isMobileNumber(mobileNumber)) return

        val phoneNo: String = mobileNumber!!.trim()

        // get otp token and session id
        val otpToken: String? = data.getStringExtra("param_otp_token")
        val sessionId: Long = data.getLongExtra("param_session_id", 0)
        // A missing token or a session id of 0, which is the default when the extra is absent,
        // counts as failed verification, so the OTP screen is launched again instead of reporting
        // success.
        if (otpToken.isNullOrBlank() || sessionId == 0L) {
            openOtpScreen(mobileNumber)
            return
        }
        listener?.onOtpVerified(phoneNo, otpToken, sessionId)
    }

    /**
     * Sends one analytics event with ACTION and, only when given, source; any exception, including
     * requireContext failing after detach, is logged rather than thrown so tracking cannot break
     * the click handler.
     */
    private fun trackEvent(action: String, source: String?) {
        try {
            val bundle: MutableMap<String, Any?> = HashMap()
            bundle["ACTION"] = action
            if (source != null) {
                bundle["source"] = source
            }
            AnalyticsManager.sendEvent(bundle, requireContext())
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }


    /**
     * Implemented by the host activity, which onAttach casts to it; onCloseClicked can arrive from
     * both the close icon and onDismiss.
     */
    interface BottomSheetListener {
        fun onCloseClicked()
        fun onOtpVerified(mobile: String, otpToken: String, sessionId: Long)
    }
}
