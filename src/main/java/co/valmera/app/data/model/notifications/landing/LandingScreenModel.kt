/*
 * Describes a landing screen with two optional parameter slots, each holding a label and a list of
 * NameId choices.
 */
package co.valmera.app.data.model.notifications.landing

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * One screen a notification can open (value is its deeplink screen) and up to two parameters.
 */
class LandingScreenModel {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("value")
    var value: String? = null

    /**
     * Either parameter stays null when its key is missing, and its values list may be null too.
     */
    @SerializedName("paramOne")
    var paramOne: Param? = null

    @SerializedName("paramTwo")
    var paramTwo: Param? = null

    /** A parameter of the screen: its label and the values it can take. */
    class Param {
        @SerializedName("label")
        var label: String? = null

        @SerializedName("values")
        var values: ArrayList<NameId>? = null
    }
}
