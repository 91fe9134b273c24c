package co.valmera.app.ui.base;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.utils.Schedulers;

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
}
