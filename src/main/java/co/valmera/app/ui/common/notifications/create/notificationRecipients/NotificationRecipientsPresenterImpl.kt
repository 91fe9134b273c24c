/*
 * Fetches notification recipients on the io scheduler and delivers the result on the ui scheduler.
 * loadRecipients shows loading first; on success onRecipientsResponse hides it and hands the model
 * to the view. On failure onRecipientsError hides it and passes the error to handleError. Both
 * handlers return early if the view has detached, and the subscription is tracked in
 * compositeDisposable.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class NotificationRecipientsPresenterImpl<V : NotificationRecipientsView> @Inject constructor(
        dataManager: DataManager,
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), NotificationRecipientsPresenter<V> {

    override fun loadRecipients() {
        getMvpView().showLoading()
        compositeDisposable.add(dataManager
                .getNotificationRecipients(dataManager.getAccessToken(), null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onRecipientsResponse(it) },
                        { onRecipientsError(it) }
                )
        )
    }

    private fun onRecipientsResponse(response: NotificationRecipientsModel) {
        if (!isViewAttached) {
            return
        }
        getMvpView().apply {
            hideLoading()
            onRecipientsLoaded(response)
        }
    }

    private fun onRecipientsError(throwable: Throwable) {
        if (!isViewAttached) {
            return
        }
        getMvpView().hideLoading()
        // A throwable that is not a RetrofitException reaches handleError as null, because of the
        // as? cast.
        handleError(throwable as? RetrofitException, null, "API_GET_NOTIFICATION_RECIPIENTS")
    }
}
