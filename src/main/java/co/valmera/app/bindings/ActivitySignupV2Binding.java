/*
 * Holds the signup screen's views for data binding, each resolved once by id in the constructor.
 * Each input is exposed twice: as its LinearLayout container and as the EditText inside it. The
 * phone input also has a separate country-code text. The class is abstract; the binder mapper
 * builds the concrete subclass from a component and the inflated root, and that subclass passes
 * both straight to this constructor.
 */
package co.valmera.app.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import co.valmera.edut.R;

/**
 * The views of its layout as data binding generates them: name, e-mail and phone with their
 * errors, the parent-login option and submit. Its implementation, made by the binder mappers, is
 * databinding.ActivitySignupV2Binding.
 */
public abstract class ActivitySignupV2Binding extends ViewDataBinding {

    public final ImageView btnBack;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvLoggingInUsing;
    public final LinearLayout layoutName;
    public final EditText etName;
    public final TextView tvErrorName;
    public final LinearLayout layoutEmail;
    public final EditText etEmail;
    public final TextView tvErrorEmail;
    public final LinearLayout layoutPhone;
    public final TextView tvCountryCode;
    public final EditText etPhone;
    public final TextView tvErrorPhone;
    public final LinearLayout groupParentLogin;
    public final CheckBox cbParentLogin;
    public final TextView tvParentLoginInfo;
    public final TextView tvParentLoginNote;
    public final ProgressBar progressBar;
    public final Button btnSubmit;

    protected ActivitySignupV2Binding(Object component, View root) {
        // The final 0 is ViewDataBinding's count of observable local fields, so this binding
        // registers no listeners on observables.
        super(component, root, 0);
        // Every lookup casts to its field's type. An id holding a view of another class throws
        // ClassCastException when the binding is made, and an id absent from the layout leaves its
        // field null.
        btnBack = root.findViewById(R.id.btn_back);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        tvLoggingInUsing = root.findViewById(R.id.tv_logging_in_using);
        layoutName = root.findViewById(R.id.layout_name);
        etName = root.findViewById(R.id.et_name);
        tvErrorName = root.findViewById(R.id.tv_error_name);
        layoutEmail = root.findViewById(R.id.layout_email);
        etEmail = root.findViewById(R.id.et_email);
        tvErrorEmail = root.findViewById(R.id.tv_error_email);
        layoutPhone = root.findViewById(R.id.layout_phone);
        tvCountryCode = root.findViewById(R.id.tv_country_code);
        etPhone = root.findViewById(R.id.et_phone);
        tvErrorPhone = root.findViewById(R.id.tv_error_phone);
        groupParentLogin = root.findViewById(R.id.group_parent_login);
        cbParentLogin = root.findViewById(R.id.cb_parent_login);
        tvParentLoginInfo = root.findViewById(R.id.tv_parent_login_info);
        tvParentLoginNote = root.findViewById(R.id.tv_parent_login_note);
        progressBar = root.findViewById(R.id.progress_bar);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }
}
