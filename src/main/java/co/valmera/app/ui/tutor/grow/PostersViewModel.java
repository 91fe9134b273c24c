/*
 * Loads the org's posters and publishes each stage as a Resource on LiveData that a screen
 * observes: loading first, then success or error. The request runs on the provider's io scheduler
 * and its result is set on the ui scheduler, which setValue needs. Every subscription goes into
 * one CompositeDisposable, which onCleared empties.
 */
package co.valmera.app.ui.tutor.grow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BaseViewModel;
import co.valmera.app.ui.base.Resource;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import permission.model.Permission;

/**
 * The marketing posters of the org, loaded from the server for PostersActivity.
 */
public class PostersViewModel extends ViewModel {

    /**
     * Handed in and only returned by getBaseViewModel.
     */
    private final BaseViewModel baseViewModel;
    private final DataManager dataManager;
    private final Schedulers.SchedulerProvider schedulerProvider;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<Resource<ArrayList<PosterItemModel>>> posters = new MutableLiveData<>();

    public PostersViewModel(BaseViewModel baseViewModel, DataManager dataManager, Schedulers.SchedulerProvider schedulerProvider) {
        this.baseViewModel = baseViewModel;
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public BaseViewModel getBaseViewModel() {
        return baseViewModel;
    }

    public LiveData<Resource<ArrayList<PosterItemModel>>> getPosters() {
        return posters;
    }

    public void fetchPosters() {
        // Loading is published with no data before the request starts, so observers can show
        // progress at once.
        posters.setValue(Resource.Companion.loading(null));
        // A null poster list becomes an empty one, so success always carries a list. A failure
        // carries the throwable's message, which may be null, and no data.
        disposables.add(dataManager.getPosters(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> posters.setValue(Resource.Companion.success(
                                response.getPosters() != null ? response.getPosters() : new ArrayList<>())),
                        throwable -> posters.setValue(Resource.Companion.error(new Error(throwable.getMessage()), null))));
    }

    /**
     * Forwards the permission names to ErrorLogger to get their Permission values.
     */
    public Permission[] getPermissionEnums(String... permissions) {
        return ErrorLogger.getPermissionEnums(permissions);
    }

    @Override
    protected void onCleared() {
        // Disposes pending requests, so no result reaches posters after the model is cleared.
        disposables.clear();
        super.onCleared();
    }
}
