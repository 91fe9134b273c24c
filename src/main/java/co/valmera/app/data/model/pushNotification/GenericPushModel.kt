/*
 * Maps a push payload's keys one to one. When the payload omits them, openUrl stays non-null and
 * openLinkExternally starts at -1, unlike the nullable fields beside them.
 */
package co.valmera.app.data.model.pushNotification

import com.google.gson.annotations.SerializedName

/**
 * A NEW_PUSH notification's payload: where a tap leads (a deeplink in the app, or a URL opened
 * inside or outside it).
 */
class GenericPushModel {

    @SerializedName("type")
    var type: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("deeplink")
    var deeplink: String? = null

    @SerializedName("openUrl")
    var openUrl: String = ""

    @SerializedName("openLinkExternally")
    var openLinkExternally: Int = -1
}
