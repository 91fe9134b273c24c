/*
 * Resolves the OTP step's views once by id and keeps them in final fields. inflate builds the tree
 * from the otp layout and bind wraps one already built; both end in the private constructor.
 */
package co.valmera.app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import co.valmera.app.ui.common.utils.LoadingButton;

import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout otp, as view binding generates them: the OTP step: what was sent where, the OTP input, its error, verify, and resend by SMS or call.
 */
public final class OtpBinding implements ViewBinding {

    private final View rootView;
    public final TextView tvVerifyTitle;
    public final TextView tvOtpSentInfo;
    public final EditText etOtp;
    public final TextView tvErrorInfo;
    public final LoadingButton llVerifyOtp;
    public final TextView tvResendTimer;
    public final TextView tvResendOtp;
    public final View viewRetryCallSeparator;
    public final TextView tvRetryViaCall;

    private OtpBinding(View root) {
        this.rootView = root;
        tvVerifyTitle = root.findViewById(R.id.tv_verify_title);
        tvOtpSentInfo = root.findViewById(R.id.tv_otp_sent_info);
        etOtp = root.findViewById(R.id.et_otp);
        tvErrorInfo = root.findViewById(R.id.tv_error_info);
        // The view under ll_verify_otp must be a LoadingButton. The assignment casts it, so any
        // other view class throws ClassCastException when the binding is made, and a missing id
        // leaves the field null.
        llVerifyOtp = root.findViewById(R.id.ll_verify_otp);
        tvResendTimer = root.findViewById(R.id.tv_resend_timer);
        tvResendOtp = root.findViewById(R.id.tv_resend_otp);
        viewRetryCallSeparator = root.findViewById(R.id.view_retry_call_separator);
        tvRetryViaCall = root.findViewById(R.id.tv_retry_via_call);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static OtpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OtpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but not attaching gives the root parent's layout params. A true
        // attachToParent then adds it by hand, so a null parent is allowed only with false.
        View root = inflater.inflate(R.layout.otp, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static OtpBinding bind(View root) {
        return new OtpBinding(root);
    }
}
