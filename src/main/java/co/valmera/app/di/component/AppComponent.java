/*
 * Exposes the app-wide services and the two routes by which screens get theirs: activityComponent
 * for inject calls and viewModelFactory for view models. AppComponentBuilder provides the only
 * implementation.
 */
package co.valmera.app.di.component;

import android.app.Application;
import android.content.Context;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.utils.SchedulerProvider;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The app-wide object graph.
 */
public interface AppComponent {

    void inject(ValmeraApplication application);

    Application application();

    Context context();

    DataManager dataManager();

    SchedulerProvider schedulerProvider();

    /**
     * Not cached by the implementation, so each call asks the module again.
     */
    CompositeDisposable compositeDisposable();

    /** A screen's graph. */
    ActivityComponent activityComponent();

    /** Makes the app's view models with their dependencies. */
    ViewModelProvider.Factory viewModelFactory();
}
