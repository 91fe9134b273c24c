/*
 * Gives every page its host activity's graph, loading bar, toasts and keyboard by forwarding to
 * the host when the host is a BaseActivity; while the page is detached or hosted elsewhere, these
 * calls do nothing. onViewCreated sets up the view in a fixed order: first a view deferred by
 * initUi, then setUp with onViewReady, then the one-argument onViewCreated. The dataLoaded flag
 * lets a pager load a page's data only once. Permission answers are folded into one granted flag,
 * as in the activity.
 */
package co.valmera.app.ui.base;

import androidx.fragment.app.Fragment;

import co.valmera.app.di.component.ActivityComponent;

/**
 * The fragment every tab and page extends. It reaches its host activity's graph.
 */
public abstract class BaseFragment extends Fragment implements MvpView {

    /**
     * Filled by BaseFragment_MembersInjector.injectDependency; null until then.
     */
    BaseFragmentDependency dependency;

    /** The host activity's graph; Kotlin callers also reach it as activityComponent. */
    public ActivityComponent getActivityComponent() {
        // Null while the page is detached or when its host is not a BaseActivity, so callers must
        // check the result before using it.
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

    /**
     * Changed only through setDataLoaded and setViewLoaded; false on a new instance.
     */
    private boolean dataLoaded;

    /** Whether the page has loaded its data; a pager loads a page's data once, when it is first shown. */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void loadData() {
    }

    public boolean isContentLoaded() {
        return isDataLoaded();
    }

    public void loadContent() {
        loadData();
    }

    private butterknife.Unbinder unbinder;

    public void setUnbinder(butterknife.Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    public void onDestroyView() {
        // The binding is undone and dropped before the view goes away, so a recreated view needs a
        // new setUnbinder.
        if (unbinder != null) unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }

    /**
     * A view handed to initUi before the fragment held its own view; onViewCreated runs setupViews
     * on it once and then clears it.
     */
    private android.view.View pendingSetup;

    /** Sets up the page's views once they are made (from onCreateView: once the fragment holds its view). */
    public void initUi(android.view.ViewGroup view) {
        // When called from onCreateView, getView is still null, so setup waits for onViewCreated;
        // once the view exists, setup runs at once.
        if (getView() == null) pendingSetup = view;
        else setupViews(view);
    }

    public void setupViews(android.view.View view) {
    }

    /** Whether the page is the one its pager shows (a page outside a pager is). */
    @SuppressWarnings("deprecation")
    public boolean isVisibleToUser() {
        return getUserVisibleHint();
    }

    private BaseActivity host() {
        // Looked up on every call, because the host changes with attach and detach; the forwarding
        // methods below skip their work when it is null.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showLoading() {
        if (host() != null) host().showLoading();
    }

    public void hideLoading() {
        if (host() != null) host().hideLoading();
    }

    public void onError(String message) {
        if (host() != null) host().onError(message);
    }

    public void showToastRes(int resId) {
        if (host() != null) host().showToast(getString(resId));
    }

    public boolean hasPermission(String permission) {
        // requireContext throws IllegalStateException while the page is detached.
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer comes to onPermissionResult with requestCode. */
    @SuppressWarnings("deprecation")
    public void askPermissions(int requestCode, permission.model.Permission... permissions) {
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) names[i] = permissions[i].getName();
        requestPermissions(names, requestCode);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same folding as the activity: no results means refused, otherwise every entry must be
        // granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        onPermissionResult(requestCode, granted);
    }

    public void onPermissionResult(int requestCode, boolean isGranted) {
    }

    public void hideKeyboard() {
        if (host() != null) host().hideKeyboard();
    }

    /** Called once the fragment's view is made. */
    protected void setUp(android.view.View view) {
        onViewReady(view);
    }

    /** The same hook under the name the resources tab gives it. */
    protected void onViewReady(android.view.View view) {
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The deferred view is cleared before setupViews runs, so a later onViewCreated does not
        // set it up again.
        if (pendingSetup != null) {
            android.view.View setup = pendingSetup;
            pendingSetup = null;
            setupViews(setup);
        }
        // A page that overrides several hooks gets them in this order: the deferred setupViews,
        // then setUp (which calls onViewReady), then onViewCreated(view).
        setUp(view);
        onViewCreated(view);
    }

    /** The fragment's view is made: a page that only needs the view sets itself up here. */
    public void onViewCreated(android.view.View view) {
    }

    /** True until the fragment's view is made: its setUp loads it then. */
    public boolean isNew() {
        // getView is null again after onDestroyView, so this is true once more after the view is
        // gone.
        return getView() == null;
    }

    /** Loads the fragment's data again. */
    public void syncData() {
    }

    public void showRefreshing() {
        showLoading();
    }

    public void hideRefreshing() {
        hideLoading();
    }

    public void showToast(String message) {
        if (host() != null) host().showToast(message);
    }

    /** The app's view-model factory, as the screens have it (BaseActivity.vmFactory). */
    public androidx.lifecycle.ViewModelProvider.Factory getVmFactory() {
        // Read from the app graph on every call; requireActivity throws IllegalStateException
        // while the page is detached.
        return ((co.valmera.app.ValmeraApplication) requireActivity().getApplication()).getAppComponent().viewModelFactory();
    }

    /** Shows the page's state again; a page that has any overrides it. */
    public void updateView(android.view.View view) {
    }

    /** The org the app is built for (R.string.valmera_org_id). */
    public int getOrganizationId() {
        // The resource must hold a decimal integer; anything else makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(co.valmera.edut.R.string.valmera_org_id));
    }

    public boolean isNetworkConnected() {
        return co.valmera.app.utils.NetworkUtils.isNetworkConnected(getContext());
    }

    public boolean isInternetAvailable() {
        return isNetworkConnected();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    /** The activity that hosts the page (null while detached). */
    public BaseActivity getHostActivity() {
        return host();
    }

    /** The same as setUnbinder. */
    public void setUnBinder(butterknife.Unbinder unbinder) {
        setUnbinder(unbinder);
    }

    /** The same as initUi. */
    public void setupUI(android.view.ViewGroup view) {
        initUi(view);
    }

    /** The same as setDataLoaded. */
    public void setViewLoaded(boolean loaded) {
        setDataLoaded(loaded);
    }

    /** A message of the app's strings. */
    public void onError(int messageId) {
        onError(getString(messageId));
    }
}
