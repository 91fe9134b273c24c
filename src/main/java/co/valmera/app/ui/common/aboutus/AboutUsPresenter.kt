/*
 * Presenter for the about-us screen, built by injection, that hands its data manager, scheduler
 * provider and disposable container to BasePresenter.
 */
package co.valmera.app.ui.common.aboutus

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class AboutUsPresenter<V : AboutUsView> @Inject constructor(dataManager: DataManager,
                                                            schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), AboutUsPresenterContract<V> {
    /**
     * Reads the token from the data manager on each call; nothing is cached here.
     */
    override fun getToken(): String {
        return dataManager.getToken()
    }
}
