/*
 * Extends the base response. Gson fills SmsDetailsData from "data" and leaves it null when absent.
 */
package co.valmera.app.data.model.sms

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The org's SMS balance and the price of a recharge. */
class SmsDetailsModel : BaseResponseModel() {

    @SerializedName("data")
    var data: SmsDetailsData? = null

    /**
     * Absent counts default to 0, but tax alone is nullable, so a missing tax stays null. Costs
     * are in paise: 1000 SMS at 20 paise each comes to 20000 paise.
     */
    class SmsDetailsData {
        @SerializedName("smsLeft")
        var smsLeft: Int = 0

        /** The smallest pack; the screen offers it once, twice and five times. */
        @SerializedName("minimumSMS")
        var minimumSMS: Int = 0

        /** In paise. */
        @SerializedName("perSmsCost")
        var perSmsCost: Int = 0

        /** In percent. */
        @SerializedName("tax")
        var tax: Float? = null

        @SerializedName("text")
        var text: String? = null
    }
}
