/*
 * Gives every screen the app graph's view-model factory and activity component, and turns what the
 * screen's BaseViewModel publishes into toasts, a centred progress bar or a restart from the
 * launcher. onCreate fills the graph fields before anything else runs. onPostCreate attaches the
 * observer after the subclass's onCreate has made its view model. getBaseViewModel tries many
 * overridable getters, each null here, and takes the first one a screen fills. The rest is shared
 * help: permission answers folded into one granted flag, ButterKnife unbinding on destroy, the
 * keyboard, snackbars and the check for a second display.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.ValmeraApplication;
import co.valmera.edut.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.di.component.AppComponent;

/**
 * The activity every screen extends: it gets the view-model factory from the app's graph and
 * acts on what the screen's BaseViewModel publishes (messages, progress, logout).
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView, BaseConfigOwner {

    /**
     * Set in onCreate before super.onCreate, so a subclass can use it from its own onCreate once
     * it has called super.
     */
    protected ViewModelProvider.Factory vmFactory;
    /**
     * One graph object, returned under getActivityComponent, activityComponent and getComponent
     * alike.
     */
    private ActivityComponent activityComponent;

    /**
     * Made on the first showLoading and reused afterwards; null until then.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The graph is read before super.onCreate, so fragments the framework restores during
        // super.onCreate already find getActivityComponent filled. The application must be a
        // ValmeraApplication, or the cast throws ClassCastException.
        AppComponent appComponent = ((ValmeraApplication) getApplication()).getAppComponent();
        vmFactory = appComponent.viewModelFactory();
        activityComponent = appComponent.activityComponent();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // a screen that finished in onCreate (a missing extra) may have set up no view model
        if (isFinishing()) return;
        // This runs after the subclass's onCreate, so a view model made there is already returned;
        // with none, the screen's actions go unobserved.
        BaseViewModel viewModel = getBaseViewModel();
        if (viewModel != null) {
            // With this activity as owner, LiveData delivers actions only while the screen is at
            // least started, and it drops the observer when the screen is destroyed.
            viewModel.getActionsLiveData().observe(this, this::onAction);
        }
    }

    /** The screen's graph; Kotlin callers also reach it as activityComponent. */
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    public ActivityComponent activityComponent() {
        return activityComponent;
    }

    public ActivityComponent getComponent() {
        return activityComponent;
    }

    /**
     * The screen's BaseViewModel, whose actions this activity carries out, under whichever name the screen
     * gives it; null when it has none.
     */
    public BaseViewModel getBaseViewModel() {
        // The first getter in this order that returns non-null wins; getStateHolder falls through
        // to createPresenter. Example: a screen that overrides only getViewState gets its view
        // model after the ten earlier getters return null.
        for (BaseViewModel viewModel : new BaseViewModel[]{getViewModel(), getToolbarHelper(), getContentComponent(),
                getStateHolder(), getToolbarConfig(), getBaseToolbar(), getLoadingState(), getBaseConfig(),
                getBaseDelegate(), getScreenState(), getViewState()}) {
            if (viewModel != null) return viewModel;
        }
        // Last of all, a presenter counts only when it is itself a BaseViewModel; any other
        // presenter gives null.
        if (getBasePresenter() instanceof BaseViewModel) return (BaseViewModel) getBasePresenter();
        return null;
    }

    /**
     * Each action kind maps to one UI call; ErrorMessage, ToastMessage and InfoMessage all end as
     * the same short toast, and any other kind is ignored.
     */
    private void onAction(BaseViewModel.Companion.Action action) {
        if (action instanceof BaseViewModel.Companion.Action.ErrorMessage) {
            onError(((BaseViewModel.Companion.Action.ErrorMessage) action).getMsg());
        } else if (action instanceof BaseViewModel.Companion.Action.ToastMessage) {
            showMessage(((BaseViewModel.Companion.Action.ToastMessage) action).getMsg());
        } else if (action instanceof BaseViewModel.Companion.Action.InfoMessage) {
            showMessage(((BaseViewModel.Companion.Action.InfoMessage) action).getMsg());
        } else if (action instanceof BaseViewModel.Companion.Action.ProgressState) {
            // A ProgressState of true shows the shared progress bar; false hides it.
            if (((BaseViewModel.Companion.Action.ProgressState) action).isLoading()) showLoading();
            else hideLoading();
        } else if (action instanceof BaseViewModel.Companion.Action.SessionLogout) {
            openLauncher();
        }
    }

    /** After a logout: the app starts again from its launcher screen. */
    private void openLauncher() {
        // getLaunchIntentForPackage returns the package's launcher activity, or null when there is
        // none; then nothing is started, but this screen still finishes.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from the
            // launcher cannot return to a logged-out screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    public void showLoading() {
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            // The bar is added once to the window's content frame (android.R.id.content), centred
            // over whatever layout the screen set; later calls only change its visibility.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressBar, params);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Before any showLoading there is no bar, so this does nothing.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        // A null message shows nothing; the other message helpers in this class end here.
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void onError(String message) {
        showMessage(message);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    /** Other names under which screens give their BaseViewModel (null: none). */
    public BaseViewModel getToolbarHelper() {
        return null;
    }

    public BaseViewModel getViewModel() {
        return null;
    }

    public BaseViewModel getContentComponent() {
        return null;
    }

    public BaseViewModel provideViewModel() {
        return null;
    }

    // what presenters and players ask of every screen

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showToast(int messageId) {
        showMessage(getString(messageId));
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    public void showGenericError() {
        showMessage(getString(R.string.some_error));
    }

    /** Keeps the org's blocked apps where the players read them. */
    public void onBlockedPackagesFetched(ArrayList<String> blockedPackages) {
        // The list is stored as one JSON array string under the key packages in the private file
        // blocked_packages. apply writes in the background, and each call replaces the list stored
        // before.
        getSharedPreferences("blocked_packages", MODE_PRIVATE).edit()
                .putString("packages", new Gson().toJson(blockedPackages)).apply();
    }

    /** The app has to start again (ValmeraApplication.pendingFlag) before this screen goes on. */
    public boolean needsRestart() {
        // The flag lives on the application and is shared by all screens, so resetRestart on one
        // screen clears it for every other.
        return ((ValmeraApplication) getApplication()).pendingFlag;
    }

    public void resetRestart() {
        ((ValmeraApplication) getApplication()).pendingFlag = false;
    }

    public void restartApp() {
        openLauncher();
    }

    /**
     * The blocked-screen toast now showing, kept so it can be cancelled; null when none is
     * showing.
     */
    private Toast blockedMessage;

    /** The screen is shown on another display too (cast or mirrored), where a protected video must not play. */
    public boolean hasBlockNotification() {
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // Any display in the presentation category counts, whatever it shows; with no
        // DisplayManager the answer is false.
        return displayManager != null && displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    public void showBlockedErrorMessage() {
        // Cancelling first keeps at most one such toast alive, however often this is called.
        hideBlockedErrorMessage();
        blockedMessage = Toast.makeText(this, R.string.screen_shared_blocked, Toast.LENGTH_LONG);
        blockedMessage.show();
    }

    public void hideBlockedErrorMessage() {
        if (blockedMessage != null) blockedMessage.cancel();
        blockedMessage = null;
    }

    public BaseViewModel getBaseToolbar() {
        return null;
    }

    /** The screen's BaseViewModel under the names the screens give it: getStateHolder, createPresenter. */
    public BaseViewModel getStateHolder() {
        // A screen that overrides only createPresenter is found by getBaseViewModel through this
        // getter.
        return createPresenter();
    }

    public BaseViewModel createPresenter() {
        return null;
    }

    public BaseViewModel getToolbarConfig() {
        return null;
    }

    /** A screen's BaseViewModel (or, on the players, its presenter). */
    public Object getBasePresenter() {
        return null;
    }

    public BaseViewModel getCustomToolbar() {
        return null;
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public BaseViewModel getErrorHandler() {
        return null;
    }

    public Object getBaseToolbarConfig() {
        return null;
    }

    public void showError(String message) {
        onError(message);
    }

    public void showToastRes(int resId) {
        showMessage(getString(resId));
    }

    public boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer comes to onPermissionResult with requestCode. */
    public void requestPermissions(int requestCode, permission.model.Permission... permissions) {
        String[] names = new String[permissions.length];
        // The names keep the order of the Permission arguments, so grantResults later lines up
        // with them.
        for (int i = 0; i < permissions.length; i++) names[i] = permissions[i].getName();
        androidx.core.app.ActivityCompat.requestPermissions(this, names, requestCode);
    }

    public void askPermissions(int requestCode, permission.model.Permission... permissions) {
        requestPermissions(requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request was interrupted, counts as refused; otherwise every
        // entry must be granted. Example: [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        onPermissionResult(requestCode, granted);
    }

    /**
     * Empty here; a screen overrides it to act on the folded answer.
     */
    public void onPermissionResult(int requestCode, boolean isGranted) {
    }

    private butterknife.Unbinder unbinder;

    /** ButterKnife's binding of the screen, undone when the screen is destroyed. */
    public void setUnbinder(butterknife.Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public void setUnBinder(butterknife.Unbinder unbinder) {
        setUnbinder(unbinder);
    }

    @Override
    protected void onDestroy() {
        // The ButterKnife binding is undone before the activity itself is torn down; a screen that
        // never set one skips this step.
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }

    public BaseViewModel getViewState() {
        return null;
    }

    /** The logged-in user's mobile number, "" when none is saved. */
    public String getUserPhone() {
        // The number is read from the graph's DataManager on every call and never kept here.
        String mobile = ((ValmeraApplication) getApplication()).getAppComponent().dataManager().getUserMobile();
        return mobile == null ? "" : mobile;
    }

    /** The warning shown while the screen is recorded or mirrored. */
    public androidx.appcompat.app.AlertDialog alertDialog;

    public void showScreenRecordingWarning() {
    }

    public void hideScreenRecordingWarning() {
        // Only a dialog still on screen is dismissed; a null or already hidden dialog is left
        // alone.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    public android.content.Context getAppContext() {
        return getApplicationContext();
    }

    /** A home screen (the tabs) rather than a screen opened from one. */
    public boolean isHomeActivity() {
        return false;
    }

    /** Further names under which screens give their BaseViewModel (null: none). */
    public BaseViewModel getBaseDelegate() {
        return null;
    }

    public BaseViewModel getScreenState() {
        return null;
    }

    public void showErrorToast(String message) {
        showMessage(message);
    }

    public void showInfoToast(String message) {
        showMessage(message);
    }

    /** A message in a snackbar (long when asked), or a toast when the screen has no content yet. */
    public void showErrorMessage(String message, boolean isLong) {
        View content = findViewById(android.R.id.content);
        // A snackbar needs a view to attach to, so with no content view this falls back to a
        // toast. A null message also goes to showMessage, which shows nothing for null.
        if (content == null || message == null) showMessage(message);
        else com.google.android.material.snackbar.Snackbar.make(content, message,
                isLong ? com.google.android.material.snackbar.Snackbar.LENGTH_LONG : com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
    }

    public BaseViewModel getViewHelper() {
        return null;
    }

    public BaseViewModel getActionBarConfig() {
        return null;
    }

    public BaseViewModel getActivityBinding() {
        return null;
    }

    public BaseViewModel getBaseLayoutHelper() {
        return null;
    }

    /** The launcher goes on to the next screen unless this says not to; nothing here holds it back. */
    public boolean shouldSkipNavigation() {
        return false;
    }

    public BaseViewModel getLoadingState() {
        return null;
    }

    /** The org the app is built for (R.string.valmera_org_id). */
    public int getOrganizationId() {
        // The resource must hold a decimal integer; anything else makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(R.string.valmera_org_id));
    }

    /** A message in a snackbar, long when asked. */
    public void showMessage(String message, boolean isLong) {
        showErrorMessage(message, isLong);
    }

    /** A message of the app's strings, long when asked. */
    public void showToast(int messageId, boolean isLong) {
        // Unlike showMessage, the id goes straight to Toast, so it must name a string resource.
        Toast.makeText(this, messageId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The screen's content can't be changed: it belongs to an archived batch. */
    public void showArchiveMessage(int messageId) {
        showToast(messageId, true);
    }

    /** The screen's BaseViewModel under the name the bundle purchase gives it. */
    public BaseViewModel getBaseConfig() {
        return null;
    }
}
