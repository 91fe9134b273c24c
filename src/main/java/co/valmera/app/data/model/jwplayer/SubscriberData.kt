/*
 * Holds one playback-progress record that Gson maps to and from JSON, one key per field; it is
 * Serializable so it can be written with Java serialization.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and any key missing from
 * the JSON keeps its -1, empty, zero or false value.
 */
class SubscriberData(
    @Expose
    @SerializedName("courseId")
    var courseId: Int = -1,

    @Expose
    @SerializedName("contentId")
    var contentId: Int = -1,

    @Expose
    @SerializedName("contentType")
    var contentType: Int = -1,

    @Expose
    @SerializedName("activityType")
    var activityType: String = "",

    @Expose
    @SerializedName("duration")
    var duration: Long = 0,

    @Expose
    @SerializedName("lastSeek")
    var lastSeek: Long = 0,

    @Expose
    @SerializedName("isSeekOnly")
    var isSeekOnly: Boolean = false
) : Serializable
