/*
 * Collects the login sheet's views into final fields in one pass over the root. A screen can then
 * read the entry field, show the error text and drive the proceed button without repeated lookups.
 * inflate and bind are the only ways to get an instance.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.valmera.app.ui.common.utils.LoadingButton;

import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout login_bottom_sheet, as view binding generates them: the credentials step: title, mobile/e-mail switch, input, error, proceed and terms.
 */
public final class LoginBottomSheetBinding implements ViewBinding {

    private final View rootView;
    public final TextView tvTitle;
    public final TextView tvSwitchLoginType;
    /**
     * findViewById is generic, so the cast happens at this assignment. If the view under this id
     * is not a LinearLayout, it fails with a ClassCastException.
     */
    public final LinearLayout countryCodeLayout;
    public final View divider;
    public final EditText etInput;
    public final TextView tvErrorInfo;
    /**
     * Typed as the app's own LoadingButton, so the layout must use that view class under
     * btn_proceed.
     */
    public final LoadingButton btnProceed;
    public final TextView tvTerms;

    private LoginBottomSheetBinding(View root) {
        this.rootView = root;
        tvTitle = root.findViewById(R.id.tv_title);
        tvSwitchLoginType = root.findViewById(R.id.tv_switch_login_type);
        countryCodeLayout = root.findViewById(R.id.country_code_layout);
        divider = root.findViewById(R.id.divider);
        etInput = root.findViewById(R.id.et_input);
        tvErrorInfo = root.findViewById(R.id.tv_error_info);
        btnProceed = root.findViewById(R.id.btn_proceed);
        tvTerms = root.findViewById(R.id.tv_terms);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LoginBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached. parent is only consulted for layout params, before the optional
        // addView.
        View root = inflater.inflate(R.layout.login_bottom_sheet, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static LoginBottomSheetBinding bind(View root) {
        return new LoginBottomSheetBinding(root);
    }
}
