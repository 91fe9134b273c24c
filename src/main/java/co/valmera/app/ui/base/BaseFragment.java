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

    /** Called once the fragment's view is made. */
    protected void setUp(android.view.View view) {
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUp(view);
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideLoading();
    }

    public void onError(String message) {
        if (message != null && getContext() != null) android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
