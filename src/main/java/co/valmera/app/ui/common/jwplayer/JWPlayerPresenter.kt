/*
 * Presenter contract for the player screen: fetch video data by key, report subscriber activity,
 * record local progress by activity type, and rerun a device integrity check.
 */
package co.valmera.app.ui.common.jwplayer

import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface JWPlayerPresenter<V : MvpView> : MvpPresenter2<V> {

    fun fetchVideoData(videoKey: String)


    fun updateSubscriber(data: SubscriberData)


    fun updateVideoProgress(videoId: String, duration: Long, videoCountAvailable: Int, progressPercentage: Long, activityType: Int)
    fun verifySafetyNet()
}
