/*
 * Wraps only the root of the divider layout, which has no child views with ids. BatchItemBinding
 * binds it from its included divider.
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
 * The views of layout layout_divider, as view binding generates them.
 */
public final class LayoutDividerBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    /**
     * Only the root is kept, because there are no children with ids to look up.
     */
    private LayoutDividerBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDividerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the view. attachToParent adds the root afterwards when set.
        View root = inflater.inflate(R.layout.layout_divider, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static LayoutDividerBinding bind(@NonNull View rootView) {
        // Wraps the given view as it is, with no check of which layout it came from.
        return new LayoutDividerBinding(rootView);
    }
}
