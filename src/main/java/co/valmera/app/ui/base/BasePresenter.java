package co.valmera.app.ui.base;

import android.os.Bundle;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.utils.AppConstants;
import co.valmera.edut.R;
import co.valmera.app.utils.Schedulers;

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

    private V view;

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
    public void onAttach(V view) {
        this.view = view;
    }

    @Override
    public void attachPresenter(V view) {
        onAttach(view);
    }

    /** Drops the screen and cancels the calls still running. */
    @Override
    public void onDetach() {
        compositeDisposable.clear();
        view = null;
    }

    public V getView() {
        return view;
    }

    public V getMvpView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * Tells the screen why a call failed (the server's message, else the general one). The bundle
     * holds the call's arguments under tag, for a presenter that repeats it in retryRequest.
     */
    public void handleError(RetrofitException error, Bundle bundle, String tag) {
        if (!(view instanceof MvpView)) return;
        String message = error != null && !error.getErrorMessage().isEmpty() ? error.getErrorMessage()
                : ValmeraApplication.getContext().getString(R.string.api_default_error);
        ((MvpView) view).hideLoading();
        ((MvpView) view).showToast(message);
    }

    /** Repeats the failed call that tag names; a presenter that retries overrides it. */
    public void retryRequest(Bundle bundle, String tag) {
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
