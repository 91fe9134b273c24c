/*
 * Holds a batch of live-session events parsed from one answer. Each event is a flat record, and
 * its type string decides which of the optional fields carry meaning.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** What happened in a live session after the point asked for, oldest first. */
class LiveSessionEventsModel : BaseResponseModel() {
    /**
     * Starts empty, so an answer without data yields no events rather than null.
     */
    var data: List<LiveSessionEvent> = emptyList()

    /**
     * One happening, numbered by seq: type is join, leave, hand, mute, reaction, message or ended;
     * value is the hand's or mic's state (1 or 0) or the reaction.
     */
    class LiveSessionEvent {
        var seq: Int = 0
        var type: String = ""
        var userId: Int = 0
        var userName: String? = null
        var imageUrl: String? = null
        var value: String? = null
        var message: String? = null
        // Read from the JSON key _id, not id.
        @SerializedName("_id")
        var id: String? = null
        var sentAt: String? = null
    }
}
