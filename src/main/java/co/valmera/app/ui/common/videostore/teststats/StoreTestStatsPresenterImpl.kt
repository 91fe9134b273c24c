/*
 * Loads a student's test stats for the stats screen and sends failures through the base
 * presenter's error handling, with a path for retrying. loadTestStats shows loading and calls
 * dataManager.getTestStats with the stored access token on the io scheduler, then handles the
 * result on the ui scheduler. On success the response's studentTestStats goes to the view. On
 * failure the three ids are packed into a Bundle tagged API_TEST_STATS and handed to handleError.
 * onRetry reads that Bundle back and calls loadTestStats again, so the keys written and the keys
 * read must stay the same.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.os.Bundle

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class StoreTestStatsPresenterImpl<V : StoreTestStatsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                              compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), StoreTestStatsPresenter<V> {

    companion object {
        /**
         * Tag passed to handleError and matched in onRetry to pick which request to repeat.
         */
        const val API_TEST_STATS = "API_TEST_STATS"
    }

    override fun loadTestStats(courseId: Int, batchTestId: String, contentId: Int) {
        getMvpView().showLoading()
        // The subscription is kept in the disposables container supplied to BasePresenter.
        disposables.add(
            dataManager.getTestStats(
                dataManager.accessToken,
                courseId,
                batchTestId,
                contentId,
                null
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Results can arrive after the view detaches, so each callback checks
                    // isViewAttached before touching it.
                    if (isViewAttached) {
                        getMvpView().hideLoading()
                        val data = it.studentTestStats
                        // The view needs a non-null StudentTestStatsv2, so the response must carry
                        // studentTestStats.
                        getMvpView().showTestStats(data!!)
                    }
                }, {
                    if (isViewAttached) {
                        getMvpView().hideLoading()
                        val bundle = Bundle()
                        bundle.putInt(StoreTestStatsActivity.PARAM_COURSE_ID, courseId)
                        bundle.putInt(StoreTestStatsActivity.PARAM_CONTENT_ID, contentId)
                        bundle.putString(StoreTestStatsActivity.PARAM_BATCH_TEST_ID, batchTestId)
                        // Errors that are not a RetrofitException reach handleError as null. The
                        // bundle lets onRetry repeat the same request.
                        handleError(it as? RetrofitException, bundle, API_TEST_STATS)
                    }
                })
        )
    }

    /**
     * Other api codes are ignored. For API_TEST_STATS the bundle must be non-null and hold a batch
     * test id.
     */
    override fun onRetry(bundle: Bundle?, apiCode: String?) {
        when(apiCode) {
            API_TEST_STATS -> {
                val courseId = bundle!!.getInt(StoreTestStatsActivity.PARAM_COURSE_ID)
                val batchTestId = bundle.getString(StoreTestStatsActivity.PARAM_BATCH_TEST_ID)!!
                val contentId = bundle.getInt(StoreTestStatsActivity.PARAM_CONTENT_ID)

                loadTestStats(courseId, batchTestId, contentId)

            }
        }
    }
}
