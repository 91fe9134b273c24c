/*
 * Holds what every presenter shares: the data manager, the scheduler provider, one
 * CompositeDisposable for RxJava calls, a coroutine scope made on first use, and the attached
 * screen. A screen attaches through onAttach, which attachView and attachPresenter forward to.
 * onDetach ends the calls, cancels the scope and drops the screen, so later callbacks find no
 * view. A failed call goes to handleError, which either refreshes the access token and then runs
 * the retry chain with the call's bundle and tag, or passes the error's message to the screen.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.Schedulers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the screens' presenters: the data manager, the schedulers and the disposables of the
 * presenter's calls.
 */
public class BasePresenter<V> implements MvpPresenter2<V> {

    private final DataManager dataManager;
    private final Schedulers.SchedulerProvider schedulerProvider;
    /**
     * Every call the presenter subscribes is added here, so one dispose in onDetach ends them all;
     * the getters under several names return this same instance.
     */
    private final CompositeDisposable compositeDisposable;

    public BasePresenter(DataManager dataManager, Schedulers.SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Null until onAttach and again after onDetach; callbacks reach the screen only through
     * instanceof checks, which are false for null.
     */
    private V mvpView;

    @Override
    public void onAttach(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void attachView(V mvpView) {
        onAttach(mvpView);
    }

    /** Ends the presenter's calls and forgets the screen. */
    @Override
    public void onDetach() {
        // After dispose, the container also disposes anything added to it later, so a call started
        // after detach never delivers.
        compositeDisposable.dispose();
        if (presenterScope != null) {
            // Cancels every coroutine launched in the scope; nulling it lets getPresenterScope
            // make a new one if the presenter is used again.
            kotlinx.coroutines.CoroutineScopeKt.cancel(presenterScope, (java.util.concurrent.CancellationException) null);
            presenterScope = null;
        }
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public Schedulers.SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public String getUserEmail() {
        return dataManager.getUserEmail();
    }

    @Override
    public String getUserMobile() {
        return dataManager.getUserMobile();
    }

    @Override
    public UserBaseModel getUserBaseModel() {
        UserBaseModel user = new UserBaseModel();
        user.setId(dataManager.getUserId());
        user.setName(dataManager.getUserName());
        user.setEmail(dataManager.getUserEmail());
        user.setMobile(dataManager.getUserMobile());
        user.setType(dataManager.getUserType());
        return user;
    }

    /** The org saved at login, or null when none is saved. */
    @Override
    public OrganizationDetails getSavedOrganizationDetails() {
        String json = dataManager.getOrganizationDetailsJson();
        // A null or empty stored string gives null without parsing; otherwise Gson builds a new
        // object on each call.
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, OrganizationDetails.class);
    }

    /** Only the exact premium type "premium" counts. */
    @Override
    public boolean isPremium() {
        return "premium".equals(dataManager.getPremiumType());
    }

    public boolean isOnboarded() {
        return dataManager.isOnboarded();
    }

    /**
     * The result arrives on the UI scheduler and reaches the screen only if the screen is a
     * BaseActivity and the list is not empty; an error ends the call with nothing shown.
     */
    public void fetchBlockedPackages() {
        compositeDisposable.add(dataManager.getBlockedPackages(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    if (mvpView instanceof BaseActivity && !response.data.getBlockedPackages().isEmpty()) {
                        ((BaseActivity) mvpView).onBlockedPackagesFetched(response.data.getBlockedPackages());
                    }
                }, error -> { }));
    }

    /** The screen and the disposables under the other names the presenters give them. */
    public V getView() {
        return mvpView;
    }

    public CompositeDisposable getDisposable() {
        return compositeDisposable;
    }

    public CompositeDisposable getDisposables() {
        return compositeDisposable;
    }

    /**
     * A failed call: an expired token is refreshed and the call named by tag is retried with its
     * bundle; any other error's message goes to the screen.
     */
    public void handleError(RetrofitException error, Bundle bundle, String tag) {
        // A null error does nothing; only an expired token leads to a refresh, and every other
        // error leads to a message.
        if (error != null && error.isTokenExpired()) {
            JsonObject body = new JsonObject();
            // The refresh body is a JSON object holding the stored refresh token under
            // refreshToken.
            body.addProperty("refreshToken", dataManager.getRefreshToken());
            compositeDisposable.add(dataManager.refreshAccessToken(body)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(response -> {
                        // The new token and its expiry are saved before the retry, so a repeated
                        // call that reads the access token from the data manager gets the fresh
                        // one.
                        dataManager.setAccessToken(response.getAuthToken().getToken());
                        dataManager.setTokenExpiryTime(response.getAuthToken().getTokenExpiryTime());
                        retryFailedRequest(bundle, tag);
                    }, throwable -> showError(throwable.getMessage())));
        } else if (error != null) {
            showError(error.getErrorMessage());
        }
    }

    private void showError(String message) {
        // Only a screen that implements MvpView gets the message; with no view attached, nothing
        // happens.
        if (mvpView instanceof MvpView) ((MvpView) mvpView).onError(message);
    }

    public void scheduleApiRetry(RetrofitException error, Bundle bundle, String tag) {
        handleError(error, bundle, tag);
    }

    /** Repeats the call a tag names after a token refresh; presenters override it under any of these names. */
    public void retryFailedRequest(Bundle bundle, String tag) {
        // Each link calls the next: retryFailedRequest, handleApiRetry, retryRequest,
        // retryPendingRequest, handleApiResult, retryFailedApi, retryApiCall, onApiRetry,
        // onApiError, retryApi, onRetry, retryPendingAction, retryPurchase, then onFragmentResult.
        // An override at any link catches the retry there; an override that skips super keeps the
        // later links from running.
        handleApiRetry(bundle, tag);
    }

    public void handleApiRetry(Bundle bundle, String tag) {
        retryRequest(bundle, tag);
    }

    public void retryRequest(Bundle bundle, String tag) {
        retryPendingRequest(bundle, tag);
    }

    public void retryPendingRequest(Bundle bundle, String tag) {
        handleApiResult(bundle, tag);
    }

    public void handleApiResult(Bundle bundle, String tag) {
        retryFailedApi(bundle, tag);
    }

    public void retryFailedApi(Bundle bundle, String tag) {
        retryApiCall(bundle, tag);
    }

    public void retryApiCall(Bundle bundle, String tag) {
        onApiRetry(bundle, tag);
    }

    public void onApiRetry(Bundle bundle, String tag) {
        onApiError(bundle, tag);
    }

    public CompositeDisposable getDataSource() {
        return compositeDisposable;
    }

    public void handleApiError(RetrofitException error, Bundle bundle, String tag) {
        handleError(error, bundle, tag);
    }

    @Override
    public boolean isTutor() {
        // Compares the stored user type with the tutor role's value directly, without building the
        // UserBaseModel the interface's default uses.
        return dataManager.getUserType() == AppConstants.UserRole.TUTOR.getValue();
    }

    private kotlinx.coroutines.CoroutineScope presenterScope;

    /** Coroutines of the presenter, on the main thread. */
    public kotlinx.coroutines.CoroutineScope getPresenterScope() {
        // Made on first use and kept; MainScope runs on the main dispatcher with a SupervisorJob,
        // so one failed child does not cancel the others.
        if (presenterScope == null) presenterScope = kotlinx.coroutines.CoroutineScopeKt.MainScope();
        return presenterScope;
    }

    public boolean isStudent() {
        return dataManager.getUserType() == co.valmera.app.utils.AppConstants.UserRole.STUDENT.getValue();
    }

    /** The retry hook under the name the profile presenter gives it. */
    public void onApiError(Bundle bundle, String tag) {
        retryApi(bundle, tag);
    }

    public CompositeDisposable getCompositeDisposables() {
        return compositeDisposable;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Asks through the application instance, so it needs no attached view.
        return co.valmera.app.utils.NetworkUtils.isNetworkConnected(co.valmera.app.ValmeraApplication.getInstance());
    }

    /** The org's details as saved at login. */
    public OrganizationDetails getOrganizationDetails() {
        return getSavedOrganizationDetails();
    }

    /** The retry hook under the name the student's batch presenter gives it. */
    public void retryApi(Bundle bundle, String tag) {
        onRetry(bundle, tag);
    }

    /** The retry hook under the name the store's presenters give it. */
    public void onRetry(Bundle bundle, String tag) {
        retryPendingAction(bundle, tag);
    }

    /** handleError under the other names the presenters give it. */
    public void retryLater(RetrofitException error, Bundle bundle, String tag) {
        handleError(error, bundle, tag);
    }

    public void showRetrySnackBar(RetrofitException error, Bundle bundle, String tag) {
        handleError(error, bundle, tag);
    }

    @Override
    public void attachPresenter(V mvpView) {
        onAttach(mvpView);
    }

    /** The org is a school (its setting "isSchoolOrg" is on). */
    public boolean isSchoolOrg() {
        return dataManager.isSettingEnabled("isSchoolOrg");
    }

    /** The retry hook under the names the course store's presenters give it. */
    public void retryPendingAction(Bundle bundle, String tag) {
        retryPurchase(bundle, tag);
    }

    public void retryPurchase(Bundle bundle, String tag) {
        onFragmentResult(bundle, tag);
    }

    /**
     * End of the retry chain: with no override anywhere along it, a refreshed token leads to no
     * repeated call.
     */
    public void onFragmentResult(Bundle bundle, String tag) {
    }
}
