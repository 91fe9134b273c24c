/*
 * Holds the views of the reusable batch-list block: sort and search controls, the list, a count
 * text, a content container, and an empty state with its own text and icon. It can be bound to the
 * root of an include, as the all-batches screen does, so every lookup searches only beneath the
 * view passed to bind. inflate and bind both end in the private constructor.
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
 * The views of layout layout_batch, as view binding generates them.
 */
public final class LayoutBatchBinding implements ViewBinding {

    @NonNull
    private final View rootView;
    /**
     * sortButton, searchButton, emptyLayout and contentLayout are typed as plain View, so any view
     * class may carry those ids. The remaining fields are cast to their declared types, and a view
     * of another class throws ClassCastException.
     */
    @NonNull
    public final View sortButton;
    @NonNull
    public final android.widget.TextView sortLabel;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final androidx.appcompat.widget.SearchView searchView;
    @NonNull
    public final android.widget.TextView tvSearch;
    @NonNull
    public final View searchButton;
    @NonNull
    public final android.widget.TextView emptyText;
    @NonNull
    public final android.widget.ImageView emptyIcon;
    @NonNull
    public final View emptyLayout;
    @NonNull
    public final View contentLayout;
    @NonNull
    public final android.widget.TextView countText;

    private LayoutBatchBinding(@NonNull View rootView) {
        this.rootView = rootView;
        sortButton = rootView.findViewById(R.id.sort_button);
        sortLabel = rootView.findViewById(R.id.sort_label);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        searchView = rootView.findViewById(R.id.search_view);
        tvSearch = rootView.findViewById(R.id.tv_search);
        searchButton = rootView.findViewById(R.id.search_button);
        emptyText = rootView.findViewById(R.id.empty_text);
        emptyIcon = rootView.findViewById(R.id.empty_icon);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        contentLayout = rootView.findViewById(R.id.content_layout);
        countText = rootView.findViewById(R.id.count_text);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBatchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root takes its layout params from parent without being attached. A true
        // attachToParent then adds it by hand and needs parent to be non-null.
        View root = inflater.inflate(R.layout.layout_batch, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static LayoutBatchBinding bind(@NonNull View rootView) {
        return new LayoutBatchBinding(rootView);
    }
}
