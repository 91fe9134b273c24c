/*
 * Describes one live-session record read from JSON: ids and keys for the channel, chat and app,
 * the tutor and title text, eligibility and recharge flags, and video display options. Most fields
 * are nullable, with -1, empty or zero defaults that remain when a key is missing.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.utils.AppConstants

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveSession {

    @SerializedName("liveSessionId")
    @Expose
    var liveSessionId: Int? = -1

    @SerializedName("channelName")
    @Expose
    var channelName: String? = ""

    @SerializedName("agoraId")
    @Expose
    var agoraId: String? = ""

    @SerializedName("chatId")
    @Expose
    var chatId: String? = ""

    @SerializedName("uid")
    @Expose
    var uid: Int? = -1

    @SerializedName("appId")
    @Expose
    var appId: String? = ""

    @SerializedName("isNew")
    @Expose
    var isNew: Boolean? = false

    @SerializedName("isLiveClassEliglible")
    @Expose
    var isLiveClassEliglible: Int? = -1

    @SerializedName("eligibilityText")
    @Expose
    var eligibilityText: String? = ""

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("tutorName")
    @Expose
    var tutorName: String? = ""

    @SerializedName("tutorUserId")
    @Expose
    var tutorUserId: Int? = -1

    @SerializedName("expectedDuration")
    @Expose
    var expectedDuration: Long? = -1

    @SerializedName("showRechargeButton")
    @Expose
    var showRechargeButton: Int? = -1

    @SerializedName("isHostedOnWeb")
    @Expose
    var isHostedOnWeb : Int? = 0

    @SerializedName("orientationMode")
    @Expose
    var orientationMode : Int = 0

    @SerializedName("cameraProfileMobile")
    @Expose
    var cameraProfileMobile: String? = null

    @SerializedName("batchCode")
    @Expose
    var batchCode: String? = null

    @SerializedName("entityId")
    @Expose
    var entityId: Int = -1

    /**
     * The JSON key "type" is stored as entityType, which defaults to -1 like entityId.
     */
    @SerializedName("type")
    @Expose
    var entityType: Int = -1

    @SerializedName("showVideo")
    @Expose
    var showVideo: Int? = 0

    /**
     * The three video options default to AppConstants.YesNo.YES.value, so an absent key leaves
     * them set to yes; only lowQuality is non-null.
     */
    @SerializedName("lowQuality")
    @Expose
    var lowQuality: Int = AppConstants.YesNo.YES.value

    @SerializedName("showAspectRatio")
    @Expose
    var showAspectRatio: Int? = AppConstants.YesNo.YES.value

    @SerializedName("showFaceDetection")
    @Expose
    var showFaceDetection: Int? = AppConstants.YesNo.YES.value

    override fun toString(): String {
        // Only six identifying fields are printed, so a logged instance leaves out the title,
        // tutor, flags and video options.
        return "LiveSession(liveSessionId=$liveSessionId, channelName=$channelName, agoraId=$agoraId, chatId=$chatId, uid=$uid, isNew=$isNew)"
    }


}
