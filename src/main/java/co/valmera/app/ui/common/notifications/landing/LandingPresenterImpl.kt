/*
 * Loads landing data for the attached LandingView. fetchLandingData shows the refresh indicator
 * and requests the data with the stored access token. On the main thread it passes a non-null
 * payload to the view and hides the indicator. A failure hides the indicator and goes to
 * handleError unless its code is 406. The subscription goes into the shared disposables so that
 * BasePresenter can dispose of it.
 */
package co.valmera.app.ui.common.notifications.landing

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import co.valmera.app.utils.Schedulers
import javax.inject.Inject

class LandingPresenterImpl<V : LandingView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), LandingPresenter<V> {

    override fun fetchLandingData() {
        if (isViewAttached) {
            view.showRefreshing()
        }
        disposables.add(
            dataManager.getLandingData(dataManager.accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A view that detached while the request ran receives nothing, in either
                    // callback.
                    if (!isViewAttached) return@subscribe
                    val data = it.data
                    data?.let {
                        view.showLandingData(it)
                        view.hideRefreshing()
                    }
                }, {
                    if (!isViewAttached) return@subscribe
                    view.hideRefreshing()
                    val re: RetrofitException? = it as? RetrofitException
                    // 406 responses are not reported as errors
                    if (re?.errorCode != 406) {
                        // An error that is not a RetrofitException makes re null, so its errorCode
                        // is null rather than 406 and the error still reaches handleError with an
                        // empty Bundle.
                        handleError(re, Bundle(), "API_GET_NOTIFICATION_DATA")
                    }
                })
        )


    }
}
