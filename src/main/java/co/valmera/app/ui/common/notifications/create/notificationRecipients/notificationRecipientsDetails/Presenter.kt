/*
 * Loads the recipients of one notification recipient type and passes them to the attached view.
 * loadRecipients shows loading and runs the request on the io scheduler. The result is delivered
 * on the UI scheduler. The subscription is added to dataSource so it is cleared along with the
 * presenter's other requests. Both the success and the error callback check isViewAttached before
 * touching the view, so a view that has been detached gets no callbacks.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class Presenter<V : RecipientDetailsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RecipientDetailsPresenter<V> {

    override fun loadRecipients(type: String) {
        view.showLoading()
        dataSource.add(
            dataManager.getNotificationRecipients(dataManager.accessToken, type)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ notificationRecipientsModel: NotificationRecipientsModel ->
                    if (isViewAttached) {
                        view.hideLoading()
                        // The requested type is passed back with the model, so the view can tell
                        // which type this result belongs to.
                        view.showRecipientDetails(notificationRecipientsModel, type)
                    }
                }, { throwable: Throwable ->
                    if (isViewAttached) {
                        view.hideLoading()
                        // A failure that is not a RetrofitException reaches handleError as null,
                        // with no retry bundle and the tag "API_GET_RECIPIENTS_DETAILS".
                        handleError(throwable as? RetrofitException, null, "API_GET_RECIPIENTS_DETAILS")
                    }
                })
        )
    }
}
