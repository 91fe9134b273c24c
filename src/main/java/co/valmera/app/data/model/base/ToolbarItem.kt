package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * A button of the home toolbar and where it leads.
 */
data class ToolbarItem(
        @SerializedName("deeplink")
        val deeplink: DeeplinkModel? = null
)
