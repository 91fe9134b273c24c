/*
 * Presenter for the player screen that runs network calls on the io scheduler, delivers results on
 * the ui scheduler and adds each subscription to the shared CompositeDisposable. fetchVideoData
 * and updateSubscriber both show a 406 error's message on the view and send other failures to
 * handleError with a Bundle and a tag. retryApiCall reads that Bundle back by tag and reruns the
 * same call. updateVideoProgress only writes local data through the DataManager, and
 * verifySafetyNet reruns the integrity check when a stored result exists and org settings allow
 * retry.
 */
package co.valmera.app.ui.common.jwplayer

import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.SafetyNetUtil
import co.valmera.app.utils.ShareUtils
import co.valmera.app.utils.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class JWPlayerPresenterImpl<V : JWPlayerMvpView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), JWPlayerPresenter<V> {

    override fun fetchVideoData(videoKey: String) {
        // Progress shows before subscribing; both handlers hide it, but only while the view is
        // still attached.
        mvpView.showProgress()
        compositeDisposable.add(dataManager.getVideoData(dataManager.userId, videoKey).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ jwVideoData -> onVideoDataLoaded(jwVideoData) }) { throwable -> onVideoDataError(throwable, videoKey) })
    }

    private fun onVideoDataLoaded(jwVideoData: JWVideoData) {
        // Results that arrive after the view detaches are dropped.
        if (!isViewAttached) {
            return
        }
        mvpView.hideProgress()
        mvpView.showVideoDetails(jwVideoData.jwVideoDetails)
    }

    private fun onVideoDataError(throwable: Throwable, videoKey: String) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideProgress()
        // Throwables that are not RetrofitException become null here and take the generic branch.
        val retrofitException = throwable as? RetrofitException
        // A 406 shows the server's message and builds no retry bundle.
        if (retrofitException != null && retrofitException.errorCode == 406) {
            mvpView.showErrorMessage(retrofitException.errorMessage)
        } else {
            mvpView.showGenericError()
            val bundle = Bundle()
            bundle.putString(PARAM_VIDEO_KEY, videoKey)
            // The video key travels in the bundle so retryApiCall can fetch the same video again.
            handleError(retrofitException, bundle, API_GET_VIDEO_DATA)
        }
    }



    override fun updateVideoProgress(videoId: String, duration: Long, videoCountAvailable: Int, progressPercentage: Long, activityType: Int) {
        val videoData = dataManager.getVideoContent(videoId)
        if (videoData != null) {
            // UTC timestamp with milliseconds and a literal Z suffix.
            val currentTimeStamp = DateUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // Type 1 stores the remaining count, e.g. stored 5 minus 2 saves 3; type 2 stores the
            // remaining duration, e.g. 600 minus 120 saves 480, along with the percentage; type 3
            // saves a bookmark; any other value marks the content not favourite.
            when (activityType) {
                1 -> {
                    val count = videoData.videoCountAvailable.toInt() - videoCountAvailable
                    dataManager.updateVideo(videoId, currentTimeStamp, count)
                }
                2 -> {
                    val progress = videoData.videoDurationAvailable - duration
                    dataManager.updateVideoContentDetails(videoId, currentTimeStamp, progress, progressPercentage)
                }
                3 -> dataManager.updateBookMark(videoId, currentTimeStamp, progressPercentage)
                else -> dataManager.setContentFavourite(videoId, currentTimeStamp, AppConstants.YesNo.NO.value)
            }
        }
    }

    override fun updateSubscriber(data: SubscriberData) {
        // A courseId of -1 skips reporting entirely.
        if (data.courseId == -1)
            return


        var isViewActivity = false
        if (data.activityType == AppConstants.ActivityType.VIEW.value) {
            // VIEW events with zero or negative duration are neither saved nor sent.
            if (data.duration <= 0) {
                return
            }

            // The VIEW payload is kept locally as JSON, flagged unsynced, before the request;
            // success flips the flag at the sync step below.
            dataManager.saveSubscriberData(Gson().toJson(data), false
            )
            isViewActivity = true
        }
        compositeDisposable.add(dataManager.updateSubscriber(dataManager.userId, buildSubscriberBody(data)).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({ subscriberUpdateResponse  ->
            if (!isViewAttached) {
                return@subscribe
            }
            // Only VIEW results reach the view; responses for other activity types are ignored.
            if (isViewActivity) {
                dataManager.setSubscriberDataSynced(true)
                mvpView.showUpdatedData(subscriberUpdateResponse.updatedResponse!!.updatedResponseData)
            }
        }) { throwable ->
            if (isViewAttached) {
                val retrofitException = throwable as? RetrofitException
                if (retrofitException != null && retrofitException.errorCode == 406) {
                    mvpView.showErrorMessage(retrofitException.errorMessage)
                } else {
                    mvpView.showGenericError()
                    val bundle = Bundle()
                    // The whole SubscriberData is stored so a retry resends the same payload.
                    bundle.putSerializable(PARAM_SUBSCRIBER_DATA, data)
                    handleError(retrofitException, bundle, API_UPDATE_SUBSCRIBER)
                }
            }
        })
    }

    private fun buildSubscriberBody(data: SubscriberData): JsonObject {
        val body = JsonObject()
        body.addProperty("courseId", data.courseId)
        body.addProperty("contentId", data.contentId)
        body.addProperty("contentType", data.contentType)
        body.addProperty("activityType", data.activityType)
        // Activity types starting with "count", ignoring case, send only the four id and type
        // fields.
        if (!data.activityType.startsWith("count", true)) {
            body.addProperty("duration", data.duration)
            body.addProperty("lastSeek", data.lastSeek)
        }

        return body
    }

    /**
     * Receives the bundle and tag given to handleError; unknown tags do nothing, and the two known
     * tags require a non-null bundle.
     */
    override fun retryApiCall(bundle: Bundle?, tag: String?) {
        when (tag) {
            API_GET_VIDEO_DATA -> {
                val videoKey = bundle!!.getString(PARAM_VIDEO_KEY)!!
                fetchVideoData(videoKey)
            }

            API_UPDATE_SUBSCRIBER -> {
                val subscriberData = bundle!!.getSerializable(PARAM_SUBSCRIBER_DATA) as SubscriberData
                updateSubscriber(subscriberData)
            }
        }
    }

    override fun verifySafetyNet() {
        // Nothing runs when there is no stored SafetyNet result or retry is disabled in org
        // settings.
        val safetyNetResult = ValmeraApplication.getInstance().safetyNetResult
        if (safetyNetResult != null) {
            val orgSettings = ShareUtils.getInstance().getOrgSettings(dataManager)
            if (orgSettings?.safetyNetRetryEnabled == true) {
                // A null apiKey or nonce is passed on as an empty string.
                val apiKey = safetyNetResult.apiKey ?: ""
                val nonce = safetyNetResult.nonce ?: ""
                SafetyNetUtil.checkForDeviceIntegrity(dataManager, apiKey, nonce)
            }
        }
    }

    companion object {
        const val PARAM_VIDEO_KEY = "PARAM_VIDEO_KEY"
        const val PARAM_SUBSCRIBER_DATA = "PARAM_SUBSCRIBER_DATA"
        const val API_GET_VIDEO_DATA = "API_GET_VIDEO_DATA"
        const val API_UPDATE_SUBSCRIBER = "API_UPDATE_SUBSCRIBER"
    }
}
