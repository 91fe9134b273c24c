/*
 * Presenter for the coupon share screen that declares no behaviour of its own; all of it comes
 * from BasePresenter, which receives the injected DataManager, scheduler provider and disposable
 * container through the constructor.
 */
package co.valmera.app.ui.tutor.couponManagement.couponShare

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CouponSharePresenter<V : CouponShareMvpView> @Inject constructor(dataManager: DataManager
                                                                       , schedulerProvider: SchedulerProvider,
                                                                       compositeDisposable: CompositeDisposable) : BasePresenter<V>(
        dataManager, schedulerProvider, compositeDisposable), CouponShareMvpPresenter<V> {

}
