package co.valmera.app.ui.base;

import co.valmera.app.data.DataManager;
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
}
