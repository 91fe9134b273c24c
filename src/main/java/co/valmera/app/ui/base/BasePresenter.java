package co.valmera.app.ui.base;

import android.os.Bundle;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.Schedulers;
import co.valmera.edut.R;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the screens' presenters: the data manager, the schedulers and the disposables of the
 * presenter's calls.
 */
public class BasePresenter<V> implements MvpPresenter2<V> {

    private final DataManager dataManager;
    private final Schedulers.SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;

    public BasePresenter(DataManager dataManager, Schedulers.SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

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
        compositeDisposable.dispose();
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
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, OrganizationDetails.class);
    }

    /** Only the exact premium type "premium" counts. */
    @Override
    public boolean isPremium() {
        return "premium".equals(dataManager.getPremiumType());
    }

    @Override
    public void attachPresenter(V mvpView) {
        onAttach(mvpView);
    }

    public V getView() {
        return mvpView;
    }

    /**
     * Tells the screen why a call failed (the server's message, else the general one). The bundle
     * holds the call's arguments under tag, for a presenter that repeats it in retryRequest.
     */
    public void handleError(RetrofitException error, Bundle bundle, String tag) {
        if (!(mvpView instanceof MvpView)) return;
        String message = error != null && !error.getErrorMessage().isEmpty() ? error.getErrorMessage()
                : ValmeraApplication.getContext().getString(R.string.api_default_error);
        ((MvpView) mvpView).hideLoading();
        ((MvpView) mvpView).showToast(message);
    }

    /** Repeats the failed call that tag names; a presenter that retries overrides it. */
    public void retryRequest(Bundle bundle, String tag) {
    }

    @Override
    public boolean isStudent() {
        return dataManager.getUserType() == AppConstants.UserRole.STUDENT.getValue();
    }

    @Override
    public boolean isTutor() {
        return dataManager.getUserType() == AppConstants.UserRole.TUTOR.getValue();
    }

    /** The org is a school (its setting "isSchoolOrg" is on). */
    public boolean isSchoolOrg() {
        return dataManager.isSettingEnabled("isSchoolOrg");
    }
}
