/*
 * Holds typed references to the all-batches screen's views, each looked up once when the binding
 * is made. inflate builds the view tree and bind wraps one that already exists; both end in the
 * private constructor.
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
 * The views of layout activity_all_batches, as view binding generates them.
 */
public final class ActivityAllBatchesBinding implements ViewBinding {

    @NonNull
    private final View rootView;
    @NonNull
    public final LayoutBatchBinding layoutBatch;
    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;

    private ActivityAllBatchesBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // The included block is found by its id layout_batch and bound on its own.
        // LayoutBatchBinding then searches only beneath that view, so its fields come from the
        // include and not from the whole screen.
        layoutBatch = LayoutBatchBinding.bind(rootView.findViewById(R.id.layout_batch));
        toolbar = rootView.findViewById(R.id.toolbar);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAllBatchesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAllBatchesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root take its layout params from
        // parent. When attachToParent is true the root is added afterwards, and that step needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_all_batches, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityAllBatchesBinding bind(@NonNull View rootView) {
        return new ActivityAllBatchesBinding(rootView);
    }
}
