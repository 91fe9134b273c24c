/*
 * Deletes a notification through dataManager and reports the outcome to the detail view. The
 * request runs on the io scheduler, and results arrive on the UI scheduler. The subscription is
 * kept in dataSource, and each callback checks isViewAttached before using the view. An errorCode
 * of 406 becomes onDeleteNotAllowed. Any other failure goes to handleError together with a bundle
 * holding the id and the tag "API_DELETE_NOTIFICATION". retryPendingRequest matches that same tag
 * to issue the delete again.
 */
package co.valmera.app.ui.common.notifications.details

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class Presenter<V : NotificationDetailView> @Inject internal constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), NotificationDetailPresenter<V> {

    companion object {
    }

    override fun deleteNotification(notificationId: Int) {
        view.showLoading()
        dataSource.add(dataManager.deleteNotification(dataManager.accessToken, notificationId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ baseData: BaseResponseModel ->
                if (isViewAttached) {
                    view.hideLoading()
                    view.onDeleteSuccess()
                }
            }, { throwable: Throwable ->
                if (isViewAttached) {
                    view.hideLoading()
                    // A throwable that is not a RetrofitException becomes null, so its errorCode
                    // is null and it takes the else branch.
                    val error = throwable as? RetrofitException
                    when (error?.errorCode) {
                        406 -> {
                            view.onDeleteNotAllowed()
                        }

                        else -> {
                            val bundle = Bundle()
                            // The id is stored so that a retry can rebuild the same request.
                            bundle.putInt("PARAM_NOTIFICATION_ID", notificationId)
                            handleError(error, bundle, "API_DELETE_NOTIFICATION")
                        }
                    }
                }
            })
        )
    }

    override fun retryPendingRequest(bundle: Bundle?, fromApi: String?) {
        when (fromApi) {
            "API_DELETE_NOTIFICATION" -> {
                // This branch expects the bundle built above. Bundle.getInt returns 0 when the key
                // is absent.
                deleteNotification(bundle!!.getInt("PARAM_NOTIFICATION_ID"))
            }

        }
    }
}
