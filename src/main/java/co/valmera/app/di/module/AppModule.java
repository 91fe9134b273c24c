/*
 * Builds the app-wide objects from one Application, which also serves as the Context. The local
 * store and the API service are made here and handed together to AppDataManager, which callers see
 * only as a DataManager. Nothing here is cached: each provider makes a new object on every call,
 * except the application itself and Firebase's shared messaging instance.
 */
package co.valmera.app.di.module;

import android.app.Application;
import android.content.Context;

import co.valmera.app.data.AppDataManager;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.ApiServiceImpl;
import co.valmera.app.data.network.NetworkClientsProvider;
import co.valmera.app.data.source.local.LocalDataSource;
import co.valmera.app.utils.SchedulerProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Makes the app-wide objects; AppComponentBuilder's component keeps one of each.
 */
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Application provideApplication() {
        return application;
    }

    public Context provideContext() {
        return application;
    }

    public LocalDataSource provideLocalDataSource() {
        return new LocalDataSource(application);
    }

    /**
     * The NetworkClientsProvider is not made in this module; the caller passes it in.
     */
    public ApiServiceImpl provideApiService(NetworkClientsProvider networkClientsProvider) {
        return new ApiServiceImpl(networkClientsProvider);
    }

    public DataManager provideDataManager(ApiServiceImpl apiService, LocalDataSource localDataSource) {
        return new AppDataManager(apiService, localDataSource);
    }

    public SchedulerProvider provideSchedulerProvider() {
        return new SchedulerProvider();
    }

    /** Firebase's messaging client; Firebase starts from the app's google-services values. */
    public FirebaseMessaging provideFirebaseMessaging() {
        // FirebaseApp.initializeApp throws if the default app already exists, so it runs only
        // while none is registered; FirebaseMessaging.getInstance then needs that default app.
        if (FirebaseApp.getApps(application).isEmpty()) FirebaseApp.initializeApp(application);
        return FirebaseMessaging.getInstance();
    }

    /** A fresh one for each presenter or view model: each disposes its own. */
    public CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }
}
