/*
 * Carries a failed call's category, HTTP code and server error details in one RuntimeException.
 * Instances come from httpError, networkError or unexpectedError, or from Factory, which delegates
 * to httpError; only HTTP ones hold a response. Construction reads that response's error body as
 * JSON to fill errorMessage, the token-expired and OTP-invalid flags and errorJsonObject. Parse
 * failures are logged and leave the defaults in place.
 */
package co.valmera.app.data.network.retrofit

import co.valmera.app.ui.common.utils.toBoolean
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import timber.log.Timber
import java.io.IOException

/**
 * errorCode defaults to the response's status code, or 0 when there is no response, as for network
 * and unexpected errors.
 */
class RetrofitException(message: String?, url: String?, response: Response<*>?, kind: ErrorKind, cause: Throwable?, retrofit: Retrofit?, errorCode: Int = response?.code() ?: 0) : RuntimeException(message, cause) {
    enum class ErrorKind {
        NETWORK, HTTP, UNEXPECTED
    }

    private val url: String?
    private val response: Response<*>?
    val kind: ErrorKind

    val errorCode: Int
    private val retrofit: Retrofit?

    var errorMessage: String
        private set
    private var tokenExpired = false
    private var otpInvalid = false
    private var errorJsonObject: JSONObject? = null

    val isTokenExpired: Boolean
        get() = tokenExpired

    /**
     * The property and the function read the same flag; the JvmName keeps the function's JVM
     * signature from clashing with the property getter.
     */
    val isOtpInvalid: Boolean
        get() = otpInvalid

    /** The call form the login flow uses. */
    @JvmName("otpInvalidFlag") fun isOtpInvalid(): Boolean = otpInvalid

    init {
        this.url = url
        this.response = response
        this.errorCode = errorCode
        this.kind = kind
        this.retrofit = retrofit
        errorMessage = ""
        try {
            // Expected body shape is {"message":"...","data":[{"tokenExpired":1,"otpInvalid":0}]}.
            // Only the first data item is read, and if data is not an array the flags stay false.
            response?.errorBody()?.let {
                val errorString = readErrorBody(it)
                if (errorString != null) {
                    val errorObject = JSONObject(errorString)
                    errorMessage = errorObject.optString("message")
                    if (errorObject.has("data") && errorObject.optJSONArray("data") != null) {
                        val errorData = JSONArray(errorObject.getString("data"))
                        if (errorData.length() > 0) {
                            val errorItem = errorData.getJSONObject(0)
                            if (errorItem.has("tokenExpired")) {
                                tokenExpired = errorItem.getInt("tokenExpired").toBoolean()
                            }
                            if (errorItem.has("otpInvalid")) {
                                otpInvalid = errorItem.getInt("otpInvalid").toBoolean()
                            }
                        }
                    }
                    errorJsonObject = errorObject
                }
            }
        } catch (e: Exception) {
            // Any JSON error stops the parse midway: a message read before the failure is kept,
            // but errorJsonObject stays null.
            Timber.e(e)
        }

    }

    @Throws(IOException::class)
    private fun readErrorBody(responseBody: ResponseBody): String? {
        val bodyString: String = responseBody.string()
        var errorString = if (bodyString.isNotBlank()) bodyString else responseBody.charStream().readLines().joinToString("\n")
        // A blank body gives null, so the caller skips parsing and errorMessage stays empty.
        return if (errorString.isNotBlank()) errorString else null
    }

    override fun toString(): String {
        return """
            RetrofitException{
            url='${url}'
            , response=${response}
            , kind=${kind}
            , errorCode=${errorCode}
            , errorMessage='${errorMessage}'
            , isTokenExpired=${tokenExpired}
            , isOtpInvalid=${otpInvalid}
            , errorJsonObject=${errorJsonObject}
            }
            """.trimIndent()
    }

    companion object {

        @JvmStatic
        fun httpError(url: String?, response: Response<*>?, retrofit: Retrofit?): RetrofitException {
            // A 401 with reason Unauthorized gives the message 401 Unauthorized and errorCode 401.
            val message = response?.code().toString() + " " + response?.message()
            return RetrofitException(message, url, response, ErrorKind.HTTP, null, retrofit)
        }

        fun networkError(exception: IOException?): RetrofitException {
            return RetrofitException(exception?.message, null, null, ErrorKind.NETWORK, exception, null)
        }

        fun unexpectedError(exception: Throwable?): RetrofitException {
            return RetrofitException(exception?.message, null, null, ErrorKind.UNEXPECTED, exception, null)
        }

        /** Makes the HTTP error of a call that was executed by hand. */
        @JvmField
        val FACTORY = Factory()
    }

    /**
     * Always produces an HTTP-kind exception through httpError.
     */
    class Factory {
        fun create(url: String?, response: Response<*>?, retrofit: Retrofit?): RetrofitException = httpError(url, response, retrofit)
    }
}
