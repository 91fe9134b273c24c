/*
 * Builds ResourcesPresenter instances for dependency injection from three providers, for the
 * DataManager, the SchedulerProvider and the CompositeDisposable. get() asks each provider for a
 * value and constructs a new presenter. create wraps the providers in a factory, and newPresenter
 * builds a presenter straight from ready dependencies.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import co.valmera.app.data.DataManager;
import co.valmera.app.utils.SchedulerProvider;

import dagger.internal.Factory;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

public final class ResourcesPresenterFactory<V extends ResourcesMvpView> implements Factory<ResourcesPresenter<V>> {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<CompositeDisposable> compositeDisposableProvider;

    public ResourcesPresenterFactory(Provider<DataManager> dataManagerProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposableProvider = compositeDisposableProvider;
    }

    /**
     * Each call builds a new presenter. Whether the dependencies are shared between presenters
     * depends on how the providers are scoped.
     */
    @Override
    public ResourcesPresenter<V> get() {
        return newPresenter(this.dataManagerProvider.get(), this.schedulerProvider.get(), this.compositeDisposableProvider.get());
    }

    public static <V extends ResourcesMvpView> ResourcesPresenterFactory<V> create(Provider<DataManager> dataManagerProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        return new ResourcesPresenterFactory<V>(dataManagerProvider, schedulerProvider, compositeDisposableProvider);
    }

    /**
     * Bypasses the providers, and is also the construction path used by get().
     */
    public static <V extends ResourcesMvpView> ResourcesPresenter<V> newPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        return new ResourcesPresenter<>(dataManager, schedulerProvider, compositeDisposable);
    }
}
