/*
 * Has two separate entry points. updateSubscriber builds a JSON body from SubscriberData, skips
 * the send when there is no course or a view has no length, and blocks on the first emission of
 * the server call. The listener's result callback then gets the updated figures, or its API
 * callback gets the error, plus a retry tag unless the code is 406. updateLocalSubscriber writes
 * only to the data manager's stored video records and picks one of three updates.
 */
package co.valmera.app.ui.common.offline

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.jwplayer.SubscriberData
import co.valmera.app.data.model.jwplayer.UpdatedResponseData
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * Sends a player's watch progress: the subscriber's activity (updateSubscriber), and a video's
 * views, watch time left and position (updateLocalSubscriber). Blocking: run it off the main
 * thread.
 */
class SubscriberUpdateUtility @Inject constructor(private val dataManager: DataManager) {

    /** Hears how an update went. */
    interface SubscriberUpdateListener {
        /**
         * Both callbacks are requested from the listener at the moment they are needed, not
         * stored.
         */
        fun getResultCallback(): ResultCallback
        fun getApiCallback(): ApiCallback

        interface ResultCallback {
            /** The server's figures after the update. */
            fun onResult(data: UpdatedResponseData?) {}
        }

        interface ApiCallback {
            /**
             * The exception is null when the failure was not a RetrofitException, either directly
             * or as a cause.
             */
            fun onApiError(exception: RetrofitException?)

            /** The update could not be sent; apiTag names it for a retry. */
            fun onApiFailure(apiTag: String) {}
        }
    }

    fun updateSubscriber(data: SubscriberData, listener: SubscriberUpdateListener) {
        // nothing to report without a course, or for a view of no length
        if (data.courseId == -1) return
        if (data.activityType == AppConstants.ActivityType.VIEW.value && data.duration <= 0) return
        val body = JsonObject()
        body.addProperty("courseId", data.courseId)
        body.addProperty("contentId", data.contentId)
        body.addProperty("contentType", data.contentType)
        body.addProperty("activityType", data.activityType)
        // Activity types that begin with "count", in any letter case, are sent without duration or
        // lastSeek.
        if (!data.activityType.startsWith("count", true)) {
            body.addProperty("duration", data.duration)
            body.addProperty("lastSeek", data.lastSeek)
        }
        try {
            // Runs on the calling thread and waits for the first response.
            val response = dataManager.updateSubscriber(dataManager.userId, body).blockingFirst()
            listener.getResultCallback().onResult(response.updatedResponse?.updatedResponseData)
        } catch (e: Exception) {
            // blockingFirst may rethrow a failure wrapped in a RuntimeException, so the cause is
            // checked as well.
            val error = e as? RetrofitException ?: e.cause as? RetrofitException
            listener.getApiCallback().onApiError(error)
            // onApiError is called on every failure. onApiFailure is also called unless the code
            // is 406, and a null error counts as not 406.
            if (error?.errorCode != 406) listener.getApiCallback().onApiFailure(API_UPDATE_SUBSCRIBER)
        }
    }

    /**
     * activityType 1 uses up one view; 2 takes the watched time (ms) off the time left and keeps
     * the position, or, when the watch time is not limited (-1), keeps the position alone.
     */
    fun updateLocalSubscriber(videoId: String, endOfVideoDuration: Long, topicId: Int, durationWatched: Long, isOffline: Int) {
        // The current UTC time with milliseconds, stored with every local update.
        val timeStamp = DateUtils.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // The branches are tried in order, so an isOffline of 1 wins even when endOfVideoDuration
        // is -1. A missing video record makes the chosen branch do nothing.
        when {
            isOffline == 1 -> dataManager.getVideoContent(videoId)?.let {
                // For example, 5 available views become 4.
                dataManager.updateVideo(videoId, timeStamp, it.videoCountAvailable - 1)
            }
            endOfVideoDuration == -1L -> dataManager.updateBookMark(videoId, timeStamp, durationWatched)
            else -> dataManager.getVideoContent(videoId)?.let {
                // endOfVideoDuration is subtracted from the time left and durationWatched is
                // stored as the position. For example, 600000 left minus 120000 gives 480000.
                dataManager.updateVideoContentDetails(videoId, timeStamp, it.videoDurationAvailable - endOfVideoDuration, durationWatched)
            }
        }
    }

    companion object {
        const val API_UPDATE_SUBSCRIBER = "API_UPDATE_SUBSCRIBER"
    }
}
