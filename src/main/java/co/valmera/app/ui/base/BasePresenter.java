package co.valmera.app.ui.base;

import co.valmera.app.data.DataManager;
import co.valmera.app.utils.Schedulers;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the screens' presenters: the data manager, the schedulers and the disposables of the
 * presenter's calls, and the screen it is attached to.
 */
public class BasePresenter<V> implements MvpPresenter2<V> {

    private final DataManager dataManager;
    private final Schedulers.SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    private V mvpView;

    public BasePresenter(DataManager dataManager, Schedulers.SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @SuppressWarnings("unchecked")
    public void onAttach(Object view) {
        mvpView = (V) view;
    }

    /** Drops the screen and cancels the calls still running. */
    public void onDetach() {
        compositeDisposable.clear();
        mvpView = null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public boolean isViewAttached() {
        return mvpView != null;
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
}
