/*
 * Loads notifications one page at a time, using an offset and a hasNextPage flag, and marks
 * notifications as read singly or all at once. Each request shows progress, runs on the io
 * scheduler and returns on the ui scheduler; a result that arrives after the view has detached is
 * dropped. A failure other than 406 goes to handleError with an identifier and a bundle of the
 * call's arguments, and retryRequest replays the call from that same pair. isLoading is only ever
 * set to true in this class.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Built by injection; the data manager, scheduler provider and composite disposable are passed
 * straight to BasePresenter.
 */
class NotificationPresenterImpl<V : NotificationView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                       compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider
        , compositeDisposable), NotificationPresenter<V> {

    /**
     * offset counts the notifications already loaded in full pages; limit is the page size sent
     * with each request.
     */
    private var offset: Int = 0
    private var limit = 20

    override var isLoading: Boolean = false

    /**
     * Starts true so that the first load is allowed.
     */
    override var hasNextPage: Boolean = true

    override val currentPage: Int
        get() = dataManager.userType

    /**
     * The type is lowercased after toString, so a null type is sent as the text "null".
     */
    override fun loadNotifications(clear: Boolean, type: String?) {
        mvpView.showProgress()
        isLoading = true
        if (clear)
            // The offset is reset before the request is built, so a clearing load always asks for
            // offset 0.
            resetOffset()
        // An orgId of -1 is sent as null rather than as a value.
        disposables.add(dataManager.getNotifications(dataManager.accessToken, limit, offset, type.toString().toLowerCase(), if (dataManager.selectedChildId == -1) null else dataManager.selectedChildId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ notificationdata ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    // A missing response or list makes !! throw here. RxJava's lambda observer
                    // then passes that to the error handler below, which treats it as a non-406
                    // failure.
                    val notificationList = notificationdata.notificationResponse!!
                    // A page shorter than limit is the last one, and offset advances only after a
                    // full page. With limit 20, a full page moves offset from 0 to 20; a page of 7
                    // sets hasNextPage false and leaves offset unchanged.
                    if (notificationList.notificationResponseList!!.size < limit)
                        hasNextPage = false
                    else {
                        hasNextPage = true
                        offset += limit
                    }
                    mvpView.hideProgress()
                    // clear is passed on so the view can replace its list or append to it.
                    mvpView.showNotifications(clear, notificationList)
                }) { throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    val retrofitException = throwable as? RetrofitException
                    // A 406 error shows nothing and is not passed to handleError. Any other
                    // failure goes through handleError, including a throwable that is not a
                    // RetrofitException, where the cast yields null.
                    if (retrofitException?.errorCode != 406) {
                        // Only the list load calls showError; the two mark-as-read calls just hide
                        // progress before handleError.
                        mvpView.showError()

                        // These keys are read back by retryRequest, so the two must stay in sync.
                        val bundle = Bundle()
                        bundle.putString("PARAM_TYPE", type)
                        bundle.putBoolean("PARAM_TO_CLEAR", clear)
                        handleError(retrofitException, bundle, "API_GET_NOTIFICATION_DATA")
                    }
                })
    }

    override fun markAsRead(notificationId: Int?) {
        mvpView.showProgress()
        // notificationId must not be null: !! throws in the calling thread after progress is shown
        // and before any request is made.
        disposables.add(dataManager.markAsRead(dataManager.accessToken, notificationId!!)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ commonResponse ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    // Success only hides progress; the view is not told which item was read.
                    mvpView.hideProgress()
                }) { throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    val retrofitException = throwable as? RetrofitException
                    if (retrofitException?.errorCode != 406) {
                        val bundle = Bundle()
                        // Saved under PARAM_NOTIFICATION_ID so that retryRequest can repeat the
                        // same call.
                        bundle.putInt("PARAM_NOTIFICATION_ID", notificationId)
                        handleError(retrofitException, bundle, "API_MARK_AS_READ")
                    }
                })

    }

    override fun markAllAsRead() {
        mvpView.showProgress()
        disposables.add(dataManager.markAllAsRead(dataManager.accessToken)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ commonResponse ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    // After marking everything read, the first page of received notifications is
                    // fetched again, replacing the list.
                    loadNotifications(true, "RECEIVED")
                }) { throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    val retrofitException = throwable as? RetrofitException
                    if (retrofitException?.errorCode != 406) {
                        val bundle = Bundle()
                        // The bundle stays empty because markAllAsRead needs no arguments to
                        // retry.
                        handleError(retrofitException, bundle, "API_MARK_ALL_AS_READ")
                    }
                })
    }

    /**
     * Identifiers and bundle keys must match the ones set in the error handlers. An unknown
     * identifier is ignored.
     */
    override fun retryRequest(bundle: Bundle?, apiIdentifier: String?) {
        // A null bundle is accepted only for API_MARK_ALL_AS_READ; the other two identifiers
        // dereference it with !!.
        when (apiIdentifier) {
            "API_GET_NOTIFICATION_DATA" -> loadNotifications(bundle!!.getBoolean("PARAM_TO_CLEAR"),
                    bundle.getString("PARAM_TYPE"))
            "API_MARK_AS_READ" -> markAsRead(bundle!!.getInt("PARAM_NOTIFICATION_ID"))
            "API_MARK_ALL_AS_READ" -> markAllAsRead()
        }
    }

    /**
     * Clearing also re-enables paging, so a list that had reached its end can load more pages
     * again.
     */
    private fun resetOffset() {
        offset = 0
        hasNextPage = true
    }

    companion object
}
