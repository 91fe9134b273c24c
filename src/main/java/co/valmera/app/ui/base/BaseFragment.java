package co.valmera.app.ui.base;

import androidx.fragment.app.Fragment;

import co.valmera.app.di.component.ActivityComponent;

/**
 * The fragment every tab and page extends. It reaches its host activity's graph.
 */
public abstract class BaseFragment extends Fragment {

    BaseFragmentDependency dependency;

    /** The host activity's graph; Kotlin callers also reach it as activityComponent. */
    public ActivityComponent getActivityComponent() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getActivityComponent() : null;
    }

    public ActivityComponent activityComponent() {
        return getActivityComponent();
    }

    public ActivityComponent getComponent() {
        return getActivityComponent();
    }

    public ActivityComponent component() {
        return getActivityComponent();
    }

    /** Kotlin callers reach it as fragmentComponent. */
    public ActivityComponent getFragmentComponent() {
        return getActivityComponent();
    }
}
