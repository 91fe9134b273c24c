/*
 * Reads the OTP session id nested under data; a missing sessionId leaves it at 0, and a missing
 * data leaves data null.
 */
package co.valmera.app.data.model.login_signup_otp

import com.google.gson.annotations.SerializedName

/** v2/otp/generate and v2/otp/retry: the OTP session to verify against. */
class GenerateOtp {
    @SerializedName("data")
    var data: GenerateOtpResponse? = null

    class GenerateOtpResponse {
        @SerializedName("sessionId")
        var sessionId: Long = 0
    }
}
