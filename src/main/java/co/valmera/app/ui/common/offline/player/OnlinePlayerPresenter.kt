/*
 * Player presenter that sends watch progress through SubscriberUpdateUtility on IO coroutines. It
 * listens for the results itself. updateSubscriber remembers the last data it sent. When an API
 * failure is reported, that data goes into a bundle under the failed tag, and a retry is
 * scheduled. The retry reaches onRetry and sends the data again. checkSafetyNet starts a device
 * integrity check only when a stored attestation result exists and the org settings turn retry on.
 */
package co.valmera.app.ui.common.offline.player

import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.common.offline.SubscriberUpdateUtility
import co.valmera.app.ui.common.offline.SubscriberUpdateUtility.SubscriberUpdateListener
import co.valmera.app.utils.SafetyNetUtil
import co.valmera.app.utils.ShareUtils
import co.valmera.app.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnlinePlayerPresenter<V : PlayerCallbacks> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,

    private val subscriberUpdateUtility: SubscriberUpdateUtility
) : BasePlayerPresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    SubscriberUpdateUtility.SubscriberUpdateListener {
    /**
     * Set only inside the IO coroutine, so a retry bundle holds the data of the latest
     * updateSubscriber call whose coroutine has already run.
     */
    private var subscriberData: SubscriberData? = null

    override fun updateSubscriber(videoData: SubscriberData) {
        mvpCoroutineScope.launch(Dispatchers.IO) {
            this@OnlinePlayerPresenter.subscriberData = videoData
            subscriberUpdateUtility.updateSubscriber(videoData, this@OnlinePlayerPresenter)
        }
    }

    override fun updateLocalSubscriber(
        videoId: String,
        endOfVideoDuration: Long,
        topicId: Int,
        durationWatched: Long,
        isOffline: Int
    ) {
        mvpCoroutineScope.launch(Dispatchers.IO) {
            subscriberUpdateUtility.updateLocalSubscriber(
                videoId,
                endOfVideoDuration,
                topicId,
                durationWatched,
                isOffline
            )
        }
    }

    override fun onRetry(bundle: Bundle?, apiTag: String?) {
        // Only the subscriber update tag is retried. Any other tag is ignored.
        if (apiTag == "API_UPDATE_SUBSCRIBER") {
            val data = bundle?.getSerializable("PARAM_SUBSCRIBER_DATA")

            // A missing bundle, missing key or value of another type fails this check, so nothing
            // is resent.
            if (data is SubscriberData) {
                // Going through updateSubscriber again means a second failure schedules another
                // retry the same way.
                updateSubscriber(data)
            }
        }
    }

    override fun getResultCallback(): SubscriberUpdateListener.ResultCallback {
        // Adds no overrides, so the interface's own members apply.
        return object : SubscriberUpdateListener.ResultCallback {}
    }

    override fun getApiCallback(): SubscriberUpdateListener.ApiCallback {
        return object : SubscriberUpdateListener.ApiCallback {
            /**
             * Errors that come with an exception are dropped here and start no retry.
             */
            override fun onApiError(exception: RetrofitException?) {
            }

            override fun onApiFailure(apiTag: String) {
                // keep the subscriber data with the tag so the update can be sent again
                super.onApiFailure(apiTag)
                val bundle = Bundle()
                bundle.putSerializable("PARAM_SUBSCRIBER_DATA", this@OnlinePlayerPresenter.subscriberData)
                scheduleRetry(bundle, apiTag)
            }
        }
    }

    override fun checkSafetyNet() {
        // Without a stored attestation result the method does nothing.
        ValmeraApplication.getInstance().safetyNetResult?.let { safetyNetAttestationResult ->
            if (ShareUtils.getInstance().getOrgSettings(dataManager)?.safetyNetRetryEnabled != true) return
            // A missing apiKey or nonce is passed as an empty string instead of stopping the
            // check.
            SafetyNetUtil.checkForDeviceIntegrity(
                dataManager, safetyNetAttestationResult.apiKey ?: "", safetyNetAttestationResult.nonce
                ?: ""
            )
        }
    }
}
