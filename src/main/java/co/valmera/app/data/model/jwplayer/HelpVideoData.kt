/*
 * Three nullable strings that Gson sets from the annotated keys, each null when its key is
 * missing.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

/** A help video the org offers on a screen: which screen (its type), the button's text and the video's URL. */
class HelpVideoData {

    @SerializedName("type")
    var type: String? = null

    @SerializedName("buttonText")
    var buttonText: String? = null

    @SerializedName("url")
    var url: String? = null
}
