/*
 * Presenter for DeepLinkActivity that declares no members of its own. Any behavior it has,
 * including the role checks the activity calls, is inherited.
 */
package co.valmera.app.ui.common.deeplink

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class DeeplinkPresenter<V : DeeplinkMvpView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), DeeplinkMvpPresenter<V> {


}
