package co.valmera.app.data.model.jwplayer

/**
 * The activity the server recorded, and the watch time (ms) the subscriber has left for the video.
 */
class UpdatedResponseData(
    var activityType: String? = null,
    var durationAvailable: Long? = null
)
