package co.valmera.app.data.model.safetynet

import com.google.gson.annotations.SerializedName

/**
 * What the device sends about itself: the attestation's signed result, or the error that kept it
 * from one.
 */
class SafetynetData(
        @SerializedName("jwsResult")
        val jwsResult: String?,
        @SerializedName("deviceId")
        val deviceId: String?,
        @SerializedName("error")
        val error: SafetynetError? = null
)
