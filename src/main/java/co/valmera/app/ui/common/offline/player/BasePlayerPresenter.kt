package co.valmera.app.ui.common.offline.player

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.MvpView
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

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
}
