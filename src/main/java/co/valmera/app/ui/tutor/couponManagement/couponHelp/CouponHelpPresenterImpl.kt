/*
 * Presenter for the coupon help screen with no behaviour of its own. It only passes the injected
 * DataManager, SchedulerProvider and CompositeDisposable to BasePresenter, so it can be attached
 * like other presenters.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CouponHelpPresenterImpl<V: CouponHelpView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable):
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    CouponHelpPresenter<V> {

}
