package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * A button of the home toolbar and where it leads.
 */
data class ToolbarItem(
        @SerializedName("deeplink")
        val deeplink: DeeplinkModel? = null,
        @SerializedName("iconUrl")
        val iconUrl: String? = null,
        @SerializedName("coachMark")
        val coachMark: CoachMark? = null
) {
    /** A hint shown under the button at most visibilityCount times, once a day. */
    data class CoachMark(
            @SerializedName("coachMarkText") val coachMarkText: String? = null,
            @SerializedName("ctaText") val ctaText: String? = null,
            @SerializedName("visibilityCount") val visibilityCount: Int? = null
    )
}
