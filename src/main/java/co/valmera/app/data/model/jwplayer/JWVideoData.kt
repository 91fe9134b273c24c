/*
 * The data key maps to the property jwVideoDetails, which holds only the nullable playback URL.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

/**
 * A JW Player video's details, by its key (v2/course/content/getJWUrl).
 */
class JWVideoData(
    @SerializedName("data")
    var jwVideoDetails: JWVideoDetails? = null
) {
    class JWVideoDetails(var url: String? = null)
}
