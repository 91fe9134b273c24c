/*
 * Adds a nullable "data" field to the shared base response. It stays null when the response has no
 * "data" object.
 */
package co.valmera.app.data.model.safetynet

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The server's verdict on the device (v3/verifyDevice, v3/getStatus).
 */
class DeviceAttestationResponse : BaseResponseModel() {

    @SerializedName("data")
    var data: DeviceAttestationData? = null
}
