/*
 * Gives typed access to the views of one batch row. inflate or bind looks each view up once by id
 * and keeps the reference, and the included divider is wrapped in its own LayoutDividerBinding.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout batch_item, as view binding generates them.
 */
public final class BatchItemBinding implements ViewBinding {

    @NonNull
    private final View rootView;
    @NonNull
    public final View batchContainer;
    @NonNull
    public final View rlData;
    @NonNull
    public final android.widget.TextView tvBatchName;
    @NonNull
    public final android.widget.TextView tvCategory;
    @NonNull
    public final android.widget.TextView tvStudentNames;
    @NonNull
    public final android.widget.TextView tvError;
    @NonNull
    public final android.widget.TextView tvContent;
    /**
     * A nested binding rather than a View, because the divider is an included layout whose root
     * carries the view_divider id.
     */
    @NonNull
    public final LayoutDividerBinding viewDivider;
    @NonNull
    public final android.widget.ImageView ivStudentProfile1;
    @NonNull
    public final android.widget.ImageView ivStudentProfile2;
    @NonNull
    public final android.widget.ImageView ivStudentProfile3;

    /**
     * Private, so instances come only from bind. Every lookup searches the whole tree under
     * rootView.
     */
    private BatchItemBinding(@NonNull View rootView) {
        this.rootView = rootView;
        batchContainer = rootView.findViewById(R.id.batch_container);
        rlData = rootView.findViewById(R.id.rl_data);
        tvBatchName = rootView.findViewById(R.id.tv_batch_name);
        tvCategory = rootView.findViewById(R.id.tv_category);
        tvStudentNames = rootView.findViewById(R.id.tv_student_names);
        tvError = rootView.findViewById(R.id.tv_error);
        tvContent = rootView.findViewById(R.id.tv_content);
        // The include's root goes to LayoutDividerBinding.bind, which keeps it as its own root.
        viewDivider = LayoutDividerBinding.bind(rootView.findViewById(R.id.view_divider));
        ivStudentProfile1 = rootView.findViewById(R.id.iv_student_profile1);
        ivStudentProfile2 = rootView.findViewById(R.id.iv_student_profile2);
        ivStudentProfile3 = rootView.findViewById(R.id.iv_student_profile3);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BatchItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes have no parent to build layout params
        // against, so they are dropped.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BatchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the view. parent only supplies layout
        // params, and the next line attaches the view when attachToParent asks for it.
        View root = inflater.inflate(R.layout.batch_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static BatchItemBinding bind(@NonNull View rootView) {
        return new BatchItemBinding(rootView);
    }
}
