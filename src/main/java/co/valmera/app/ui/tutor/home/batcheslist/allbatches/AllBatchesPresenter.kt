/*
 * Implements AllBatchesMvpPresenter with no logic of its own, passing the injected data manager,
 * scheduler provider and composite disposable straight to BasePresenter. Its @Inject constructor
 * lets the injector build it.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class AllBatchesPresenter<V> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    AllBatchesMvpPresenter<V>
