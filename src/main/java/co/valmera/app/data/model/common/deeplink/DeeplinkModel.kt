package co.valmera.app.data.model.common.deeplink

import com.google.gson.annotations.SerializedName

/**
 * A place in the app a link, a push or a notification opens: its screen and the screen's
 * parameters.
 */
class DeeplinkModel {

    @SerializedName("screen")
    var screen: String? = null

    @SerializedName("paramOne")
    var paramOne: String? = null

    @SerializedName("paramTwo")
    var paramTwo: String? = null
}
