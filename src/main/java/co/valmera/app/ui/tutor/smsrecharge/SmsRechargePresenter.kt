/*
 * Presenter for the recharge screen. It fetches SMS or live-stream recharge details and, after
 * checkout, posts the paymentId, amount and units to the matching recharge endpoint. Every call
 * goes through load: it shows loading, runs the request on the io scheduler and delivers on the ui
 * scheduler. It then hides loading before handing the result or error to the view. Subscriptions
 * join the compositeDisposable held by BasePresenter, and results are dropped when no view is
 * attached.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads the org's SMS or live-stream balance and prices, and confirms a paid recharge with the
 * payment id the checkout gave.
 */
class SmsRechargePresenter<V : SmsRechargeView> @Inject constructor(dataManager: DataManager,
                                                                    schedulerProvider: SchedulerProvider,
                                                                    compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun getSmsRechargeDetails() {
        // Only the response's data part reaches the view, and it may be null. The live-stream call
        // passes the whole response instead.
        load(dataManager.getSmsRechargeDetails(dataManager.accessToken)) { mvpView.showSmsDetails(it.data) }
    }

    fun getLiveStreamRechargeDetails() {
        load(dataManager.getLiveRechargeDetails(dataManager.accessToken)) { mvpView.showLiveStreamDetails(it) }
    }

    /** amount is what was paid, in paise; units the SMS bought. */
    fun onSmsRechargeApiCall(paymentId: String, amount: Long, units: Long) {
        load(dataManager.rechargeSms(dataManager.accessToken, rechargeBody(paymentId, amount, units))) { mvpView.onSmsRechargeSuccess() }
    }

    /** amount is what was paid, in paise; units the hours bought. */
    fun onLiveRechargeApiCall(paymentId: String, amount: Long, units: Long) {
        load(dataManager.rechargeLiveVideo(dataManager.accessToken, rechargeBody(paymentId, amount, units))) { mvpView.onLiveRechargeSuccess() }
    }

    /**
     * For example, paymentId "p1", amount 49900 and units 500 give
     * {"paymentId":"p1","amount":49900,"units":500}.
     */
    private fun rechargeBody(paymentId: String, amount: Long, units: Long) = JsonObject().apply {
        addProperty("paymentId", paymentId)
        addProperty("amount", amount)
        addProperty("units", units)
    }

    private fun <T : BaseResponseModel> load(call: Observable<T>, onLoaded: (T) -> Unit) {
        // Shown at once, on the caller's thread, before the request is subscribed.
        mvpView.showLoading()
        compositeDisposable.add(call
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // With no view attached, the response is dropped and neither hideLoading nor
                    // onLoaded runs.
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        onLoaded(it)
                    }
                }, {
                    if (isViewAttached) {
                        mvpView.hideLoading()
                        // A RetrofitException's errorMessage is preferred when it is non-empty.
                        // Otherwise the throwable's own message is shown, which may be null.
                        mvpView.onError((it as? RetrofitException)?.errorMessage?.takeIf { m -> m.isNotEmpty() } ?: it.message)
                    }
                }))
    }
}
