package co.valmera.app.ui.common.offline.player

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.MvpView
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Player presenters share these hooks for watch progress, local progress and the device integrity
 * check.
 */
abstract class BasePlayerPresenter<V : MvpView> constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    abstract fun updateSubscriber(subscriberData: SubscriberData)

    abstract fun checkSafetyNet()
    abstract fun updateLocalSubscriber(
        videoId: String,
        endOfVideoDuration: Long,
        topicId: Int,
        durationWatched: Long,
        isOffline: Int
    )

    /** The scope of the presenter's background work; it ends when the screen goes. */
    val mvpCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onDetach() {
        mvpCoroutineScope.cancel()
        super.onDetach()
    }

    /** Makes the call apiTag names again, with its bundle. */
    open fun onRetry(bundle: Bundle?, apiTag: String?) {}

    override fun retryApiCall(bundle: Bundle?, tag: String?) = onRetry(bundle, tag)

    /** Makes the failed call again a while later. */
    fun scheduleRetry(bundle: Bundle?, apiTag: String?) {
        compositeDisposable.add(Completable.timer(RETRY_DELAY_S, TimeUnit.SECONDS)
                .observeOn(schedulerProvider.ui())
                .subscribe { retryApiCall(bundle, apiTag) })
    }

    companion object {
        const val RETRY_DELAY_S = 5L
    }
}
