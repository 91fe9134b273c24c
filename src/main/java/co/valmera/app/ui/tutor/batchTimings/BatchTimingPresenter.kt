/*
 * Drives the batch timings screen: fetchTimings loads one day's classes for a batch into the list
 * that getTimings returns, and deleteTiming removes one class by id. Both send their request on
 * the io scheduler, handle the result on the ui scheduler and keep the subscription in
 * compositeDisposable. Each callback returns early once the view has detached. On failure, the
 * call's arguments go into a Bundle under an API tag, so retryFailedApi can replay the same call
 * with the same values.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class BatchTimingPresenter<V : BatchTimingView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                        compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchTimingsPresenter<V> {

    /**
     * The tags name the calls that can be retried, and the PARAM keys name the Bundle entries that
     * retryFailedApi reads back, so each error path must write exactly the keys that its retry
     * branch reads.
     */
    companion object {
        private const val FETCH_CLASS_TIMING = "FETCH_CLASS_TIMING"
        private const val DELETE_CLASS_API = "DELETE_CLASS_API"
        private const val PARAM_CLASS_ID = "PARAM_CLASS_ID"
        private const val PARAM_DAY = "PARAM_DAY"
        private const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
    }

    /**
     * A non-empty fetch replaces this list outright; an empty or failed fetch leaves the previous
     * list in place.
     */
    private var timings = ArrayList<Timing>()

    override fun getTimings(): ArrayList<Timing> = timings

    override fun fetchTimings(day: Int, batchId: Int) {

        // If ViewUtils rejects either argument, the method returns before the refresh indicator is
        // shown and no request is sent.
        if (ViewUtils.isInvalid(day) || ViewUtils.isInvalid(batchId)) {
            return
        }

        mvpView.showRefreshing()
        compositeDisposable.add(dataManager.getBatchTimings(dataManager.accessToken, batchId, day)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->

                    if (!isViewAttached) {
                        return@subscribe
                    }

                    val batchTimings = response?.data?.timings

                    // A null response, null data and an empty list all lead to the empty state.
                    if (batchTimings?.isNotEmpty() == true) {
                        timings = batchTimings
                        mvpView.showTimings()
                    } else {
                        mvpView.showEmptyState()
                    }
                    mvpView.hideRefreshing()
                    mvpView.hideLoading()

                }, {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.showEmptyState()
                    // day and batchId are saved so that a retry calls fetchTimings with the same
                    // values.
                    val bundle = Bundle()
                    bundle.putInt(PARAM_DAY, day)
                    bundle.putInt(PARAM_BATCH_ID, batchId)
                    handleError(it as? RetrofitException, bundle, FETCH_CLASS_TIMING)
                    mvpView.hideRefreshing()
                }))
    }

    /**
     * A successful delete does not touch timings; the view handles what follows in onClassDeleted.
     */
    override fun deleteTiming(classId: Int) {
        mvpView.showDeleteProgress()
        compositeDisposable.add(
                dataManager
                        .deleteClass(dataManager.accessToken, classId)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({ response ->
                            if (!isViewAttached) {
                                return@subscribe
                            }

                            mvpView.hideDeleteProgress()
                            mvpView.onClassDeleted()
                            mvpView.hideLoading()

                        },
                                {
                                    if (!isViewAttached) {
                                        return@subscribe
                                    }

                                    val bundle = Bundle()
                                    bundle.putInt(PARAM_CLASS_ID, classId)
                                    handleError(it as? RetrofitException, bundle, DELETE_CLASS_API)
                                    mvpView.hideDeleteProgress()
                                }))
    }

    /**
     * A null or unknown tag does nothing. A null bundle makes each id
     * AppConstants.YesNo.INVALID.value, and a bundle without the key gives -1.
     */
    override fun retryFailedApi(bundle: Bundle?, apiTag: String?) {
        when (apiTag) {
            FETCH_CLASS_TIMING -> {
                val day = bundle?.getInt(PARAM_DAY, -1) ?: AppConstants.YesNo.INVALID.value
                val batchId = bundle?.getInt(PARAM_BATCH_ID, -1) ?: AppConstants.YesNo.INVALID.value
                fetchTimings(day, batchId)
            }
            DELETE_CLASS_API -> {
                val classId = bundle?.getInt(PARAM_CLASS_ID, -1) ?: AppConstants.YesNo.INVALID.value
                deleteTiming(classId)
            }
        }
    }

    /**
     * True only when userId equals the tutor id held by dataManager.
     */
    override fun hasPermission(userId: Int): Boolean = userId == dataManager.getTutorId()

}
