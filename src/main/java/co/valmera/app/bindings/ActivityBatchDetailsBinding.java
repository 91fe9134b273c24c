/*
 * Holds typed references to the batch-details screen's views: a toolbar with back and settings
 * icons, the batch's name, status, premium and role texts, a tab layout with its pager, and a
 * floating action button. The constructor looks up each view once by id, and the fields never
 * change after that. inflate builds the tree from the batch-details layout and bind wraps one
 * already built; both end in the private constructor.
 */
package co.valmera.app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout activity_batch_details, as view binding generates them.
 */
public final class ActivityBatchDetailsBinding implements ViewBinding {

    @NonNull
    private final View rootView;
    @NonNull
    public final com.google.android.material.floatingactionbutton.FloatingActionButton fabBatchDetails;
    @NonNull
    public final android.widget.ImageView ivBack;
    @NonNull
    public final android.widget.ImageView ivToolbarSettings;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull
    public final android.widget.TextView tvBatchName;
    @NonNull
    public final android.widget.TextView tvBatchStatus;
    @NonNull
    public final android.widget.TextView tvBatchPremium;
    @NonNull
    public final android.widget.TextView tvBatchRole;
    @NonNull
    public final androidx.viewpager.widget.ViewPager viewPager;
    @NonNull
    public final com.google.android.material.tabs.TabLayout tabLayout;

    private ActivityBatchDetailsBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // Each assignment casts findViewById's result to the field's type. A view of another class
        // under that id throws ClassCastException here, and an id missing from the layout leaves
        // the field null.
        fabBatchDetails = rootView.findViewById(R.id.fab_batch_details);
        ivBack = rootView.findViewById(R.id.iv_back);
        ivToolbarSettings = rootView.findViewById(R.id.iv_toolbar_settings);
        toolbar = rootView.findViewById(R.id.toolbar);
        tvBatchName = rootView.findViewById(R.id.tv_batch_name);
        tvBatchStatus = rootView.findViewById(R.id.tv_batch_status);
        tvBatchPremium = rootView.findViewById(R.id.tv_batch_premium);
        tvBatchRole = rootView.findViewById(R.id.tv_batch_role);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBatchDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBatchDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated with parent so that it gets parent's layout params, but it is
        // attached only by the explicit addView. A true attachToParent therefore needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_batch_details, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityBatchDetailsBinding bind(@NonNull View rootView) {
        return new ActivityBatchDetailsBinding(rootView);
    }
}
