/*
 * Reads the fee settings under data. feeSettings is lateinit, so if the answer lacks data, reading
 * it throws UninitializedPropertyAccessException.
 */
package co.valmera.app.data.model.payments.settings

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The tutor's fee settings (/fees/settings).
 */
class FeeSettingsModel : BaseResponseModel() {

    @SerializedName("data")
    lateinit var feeSettings: FeeSettings

    class FeeSettings {
        /** Tax in percent. */
        @SerializedName("tax")
        var tax: Float = 0f
    }
}
