/*
 * Inflates activity_login_bottom_sheet, or wraps a root that is already inflated, then looks up
 * the pager and both buttons once by id into final fields. getRoot hands back the same root the
 * binding was built from.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout activity_login_bottom_sheet, as view binding generates them: the pager of the login steps (credentials, saved login, OTP) and its two buttons.
 */
public final class ActivityLoginBottomSheetBinding implements ViewBinding {

    private final View rootView;
    public final ViewPager viewPager;
    public final Button btnNext;
    public final Button btnHideKeyboard;

    private ActivityLoginBottomSheetBinding(View root) {
        this.rootView = root;
        // findViewById results are not checked, so a view missing from the layout leaves its field
        // null.
        viewPager = root.findViewById(R.id.view_pager);
        btnNext = root.findViewById(R.id.btn_next);
        btnHideKeyboard = root.findViewById(R.id.btn_hide_keyboard);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginBottomSheetBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied, since LayoutInflater has
        // no parent to build LayoutParams from.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view itself when asked. The parent
        // supplies the LayoutParams, and it must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_login_bottom_sheet, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Does no inflation; root should be this layout's, or the looked-up fields come out null.
     */
    public static ActivityLoginBottomSheetBinding bind(View root) {
        return new ActivityLoginBottomSheetBinding(root);
    }
}
