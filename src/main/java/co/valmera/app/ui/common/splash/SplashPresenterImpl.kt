package co.valmera.app.ui.common.splash

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.Schedulers
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Fetches org settings for the splash view and reports login state from the stored login mode.
 * loadOrgSettings pairs the network call with a 1500 ms timer, so the result reaches the view no
 * sooner than that, delivers it on the ui scheduler and saves it afterwards. A failed request
 * sends the view to the login screen instead.
 */
class SplashPresenterImpl<V : SplashView> @Inject constructor(
        dataManager: DataManager,
        schedulerProvider: Schedulers.SchedulerProvider,
        compositeDisposable: CompositeDisposable
) : BasePresenter<V>(
        dataManager, schedulerProvider, compositeDisposable
), SplashPresenter<V> {

    override fun loadOrgSettings(
        orgId: Int,
        orgCode: String
    ) {
        // With no view attached nothing is requested, since the request needs the view's country
        // and time zone.
        mvpView ?: return

        disposables.add(
            Observable.zip(
                Observable.timer(1500, TimeUnit.MILLISECONDS),
                dataManager.getOrgSettings(
                    mvpView.getDeviceCountry(),
                    mvpView.getTimeZoneId(), orgId, orgCode
                ),
                BiFunction { _: Long, apiResponse: OrgSettingsResponse -> apiResponse }
            )
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({ response: OrgSettingsResponse ->
                        val mvpView2 = mvpView ?: return@subscribe
                        mvpView2.onOrgSettingsLoaded(response.data)
                        // Settings are saved as the whole response serialized to JSON, and only
                        // when a view was still attached to receive them.
                        dataManager.saveOrgSettings(Gson().toJson(response))

                    }, { _: Throwable? ->
                        val mvpView2 = mvpView ?: return@subscribe
                        // A failed request opens login with the default login type 0.
                        mvpView2.openLoginActivity()
                    })
        )
    }

    override fun isLoggedIn():Boolean {
        return dataManager.getLoginMode() == AppConstants.LoginMode.MODE_LOGGED_IN.type
    }
}
