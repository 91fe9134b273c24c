package co.valmera.app.ui.base;

import androidx.fragment.app.Fragment;

/**
 * The fragment every tab and page extends.
 */
public abstract class BaseFragment extends Fragment {

    BaseFragmentDependency dependency;
}
