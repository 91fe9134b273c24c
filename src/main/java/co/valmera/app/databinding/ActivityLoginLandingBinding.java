/*
 * Inflates activity_login_landing, or wraps a root that is already inflated, and looks up the
 * onboarding pager, tabs, texts, input row, continue button and option links once by id into final
 * fields. Every later use goes through these fields, and getRoot returns the root they were found
 * under.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout activity_login_landing, as view binding generates them: the onboarding pager and its tabs, the title, the phone or e-mail input, continue and the other options.
 */
public final class ActivityLoginLandingBinding implements ViewBinding {

    private final View rootView;
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final LinearLayout llInput;
    public final LinearLayout layoutCountryCode;
    /**
     * Typed as a plain View, since nothing beyond View is needed from it.
     */
    public final View divider;
    public final EditText etInput;
    public final Button btnContinue;
    public final LinearLayout layoutOptions;
    public final TextView tvOtherAccount;
    public final TextView tvGuestLogin;

    /**
     * Looks up each id under root only once. findViewById is not checked, so an id missing from
     * the layout leaves its field null.
     */
    private ActivityLoginLandingBinding(View root) {
        this.rootView = root;
        viewPager = root.findViewById(R.id.view_pager);
        tabLayout = root.findViewById(R.id.tab_layout);
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        llInput = root.findViewById(R.id.ll_input);
        layoutCountryCode = root.findViewById(R.id.layout_country_code);
        divider = root.findViewById(R.id.divider);
        etInput = root.findViewById(R.id.et_input);
        btnContinue = root.findViewById(R.id.btn_continue);
        layoutOptions = root.findViewById(R.id.layout_options);
        tvOtherAccount = root.findViewById(R.id.tv_other_account);
        tvGuestLogin = root.findViewById(R.id.tv_guest_login);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginLandingBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied, because LayoutInflater
        // has no parent to build LayoutParams from.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginLandingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false, so the parent only supplies LayoutParams, then adds
        // the view by hand when attachToParent is true. In that case parent must not be null.
        View root = inflater.inflate(R.layout.activity_login_landing, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityLoginLandingBinding bind(View root) {
        // Does no inflation; root should be this layout's, or the looked-up fields come out null.
        return new ActivityLoginLandingBinding(root);
    }
}
