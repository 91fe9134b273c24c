/*
 * Maps the live-stream balance answer onto LiveStreamData. Every key is named by SerializedName,
 * so renaming a property in code keeps the JSON mapping; every field stays null when its key is
 * missing.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The org's live-stream balance and the price of a recharge (in hours). */
class LiveStreamResponseModel : BaseResponseModel() {

    @SerializedName("data")
    var data: LiveStreamData? = null

    class LiveStreamData {
        /**
         * Arrives as a string, unlike the numeric fields beside it, and is kept exactly as sent.
         */
        @SerializedName("durationLeft")
        var durationLeft: String? = null

        @SerializedName("minimumLive")
        var minimumLive: Long? = null

        /** Hours used beyond the balance, to be paid back by the next recharge. */
        @SerializedName("negativeCredits")
        var negativeCredits: Long? = null

        /** In rupees an hour. */
        @SerializedName("perLiveCost")
        var perLiveCost: Float? = null

        /** In percent. */
        @SerializedName("tax")
        var tax: Float? = null

        @SerializedName("text")
        var text: String? = null
    }
}
