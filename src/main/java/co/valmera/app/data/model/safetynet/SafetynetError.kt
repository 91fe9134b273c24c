/*
 * Holds an attestation failure's numeric code and an optional message, both read and written by
 * Gson.
 */
package co.valmera.app.data.model.safetynet

import com.google.gson.annotations.SerializedName

class SafetynetError(
        @SerializedName("code")
        val code: Int,
        @SerializedName("message")
        val message: String?
)
