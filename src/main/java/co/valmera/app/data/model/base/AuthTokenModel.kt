/*
 * Gson maps "data" to authToken; if the response lacks it, reading the lateinit property throws
 * UninitializedPropertyAccessException.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.SerializedName

/**
 * A fresh access token (users/refreshAccessToken).
 */
class AuthTokenModel : BaseResponseModel() {

    @SerializedName("data")
    lateinit var authToken: AuthToken

    class AuthToken {
        @SerializedName("token")
        var token: String? = null

        @SerializedName("tokenExpiryTime")
        var tokenExpiryTime: Long = 0
    }
}
