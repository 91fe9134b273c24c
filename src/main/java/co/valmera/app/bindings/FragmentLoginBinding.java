/*
 * Holds the login fragment's two buttons, each found once by id in the constructor. inflate builds
 * the tree from the fragment_login layout and bind wraps one already built.
 */
package co.valmera.app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewbinding.ViewBinding;

import co.valmera.edut.R;

/**
 * The views of layout fragment_login, as view binding generates them: continue with the saved login, or as a guest.
 */
public final class FragmentLoginBinding implements ViewBinding {

    private final View rootView;
    public final Button btnContinue;
    public final Button btnGuest;

    private FragmentLoginBinding(View root) {
        this.rootView = root;
        btnContinue = root.findViewById(R.id.btn_continue);
        btnGuest = root.findViewById(R.id.btn_guest);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but not attaching gives the root parent's layout params. When
        // attachToParent is true, the root is added afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentLoginBinding bind(View root) {
        return new FragmentLoginBinding(root);
    }
}
