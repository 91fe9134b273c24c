package co.valmera.app.data.model.videostore.content

import java.io.Serializable

/**
 * A course's content item (a video here): what it is, its limits and what the subscriber has used
 * of them, and where it plays from (url). Times are in ms; -1 (or null) means no limit.
 */
class ContentBaseModel(
    var id: Int? = null,
    var courseId: Int? = null,
    var type: Int? = null,
    var name: String? = null,
    var description: String? = null,
    var vidKey: String? = null,
    var url: String? = null,
    var thumbnailUrl: String? = null,
    var watermarkUrl: String? = null,
    var videoMaxCount: Int? = null,
    var videoMaxDuration: Long? = null,
    var videoCountAvailable: Int = -1,
    var videoDurationAvailable: Long = -1,
    var durationInMiliSecond: Long? = null,
    var lastSeek: Long? = null,
    var isSamplingEnabled: Int? = null,
    var samplingDuration: Long? = null
) : Serializable
