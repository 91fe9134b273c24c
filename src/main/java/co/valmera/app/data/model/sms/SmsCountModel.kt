/*
 * Extends the base response. The count detail stays null when the response has no "data" object,
 * so callers must check it before use.
 */
package co.valmera.app.data.model.sms

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * How many SMS a message takes (/v3/utilities/sms_length).
 */
class SmsCountModel : BaseResponseModel() {

    @SerializedName("data")
    var smsCountDetailModel: SmsCountDetailModel? = null
}
