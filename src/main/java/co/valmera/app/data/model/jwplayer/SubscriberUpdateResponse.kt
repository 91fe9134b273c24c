/*
 * Two nullable wrappers sit above the data: the data key maps to updatedResponse, which in turn
 * holds updatedResponseData.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a subscriber's activity: what it now holds for the video.
 */
class SubscriberUpdateResponse(
    @SerializedName("data")
    var updatedResponse: UpdatedResponse? = null
) {
    class UpdatedResponse(var updatedResponseData: UpdatedResponseData? = null)
}
