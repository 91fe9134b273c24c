/*
 * Gson fills these from SmsCountModel's "data" object, and absent keys keep their zero or empty
 * defaults.
 */
package co.valmera.app.data.model.sms

import com.google.gson.annotations.SerializedName

/**
 * For example, smsLength 2 with smsPercentage 40 means one full unit plus a second unit that is
 * 40% used.
 */
class SmsCountDetailModel {

    /** SMS units the message takes. */
    @SerializedName("smsLength")
    var smsLength: Int = 0

    /** How full the last unit is, 0 to 100. */
    @SerializedName("smsPercentage")
    var smsPercentage: Float = 0f

    /** What SMS cost, one line each. */
    @SerializedName("infoMessageList")
    var infoMessageList: ArrayList<String> = ArrayList()
}
