package co.valmera.app.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.di.component.ActivityComponent;

/**
 * The fragment every tab and page extends. It reaches its host activity's graph.
 */
public abstract class BaseFragment extends Fragment implements MvpView {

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

    private boolean dataLoaded;

    /** Called once the fragment's view is made. */
    protected void setUp(View view) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUp(view);
    }

    /** Whether the page is the one its pager shows. */
    public boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** True until the fragment's view is made: its setUp loads it then. */
    public boolean isNew() {
        return getView() == null;
    }

    /** Loads the fragment's data again. */
    public void syncData() {
    }

    @Override
    public void showLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoading();
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideLoading();
    }

    @Override
    public void showRefreshing() {
        showLoading();
    }

    @Override
    public void hideRefreshing() {
        hideLoading();
    }

    @Override
    public void onError(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        if (message != null && getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
