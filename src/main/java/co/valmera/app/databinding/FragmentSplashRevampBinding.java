/*
 * Wraps the three views of one splash or onboarding page so a caller can set its picture and two
 * texts. inflate inflates the layout and hands it to bind, which looks the views up once.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout fragment_splash_revamp, as view binding generates them: one onboarding page: picture, title, subtitle.
 */
public final class FragmentSplashRevampBinding implements ViewBinding {

    private final View rootView;
    public final ImageView imageView;
    public final TextView title;
    public final TextView subtitle;

    /**
     * Each findViewById searches the whole tree under root and yields null for an id the layout
     * lacks.
     */
    private FragmentSplashRevampBinding(View root) {
        this.rootView = root;
        imageView = root.findViewById(R.id.image_view);
        title = root.findViewById(R.id.title);
        subtitle = root.findViewById(R.id.subtitle);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentSplashRevampBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentSplashRevampBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view and the parent only gives layout params.
        // attachToParent decides whether addView runs afterwards.
        View root = inflater.inflate(R.layout.fragment_splash_revamp, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentSplashRevampBinding bind(View root) {
        return new FragmentSplashRevampBinding(root);
    }
}
