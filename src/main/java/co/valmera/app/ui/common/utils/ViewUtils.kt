package co.valmera.app.ui.common.utils

import co.valmera.app.data.network.retrofit.RetrofitException
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

object ViewUtils {

    /** A phone number: an optional "+" and 7 to 15 digits. */
    @JvmStatic
    fun isPhoneNumber(text: String?): Boolean = text != null && text.matches(Regex("\\+?[0-9]{7,15}"))

    /** A text that is there and not blank. */
    @JvmStatic
    fun hasValue(text: String?): Boolean = !text.isNullOrBlank()

    /**
     * Maps a call's error to a RetrofitException: HTTP errors keep the response, I/O failures are
     * NETWORK errors, anything else is UNEXPECTED.
     */
    @JvmStatic
    fun mapError(throwable: Throwable, retrofit: Retrofit): RetrofitException {
        return when (throwable) {
            is RetrofitException -> throwable
            is HttpException -> throwable.response()?.toRetrofitException(retrofit)
                    ?: RetrofitException.unexpectedError(throwable)
            is IOException -> RetrofitException.networkError(throwable)
            else -> RetrofitException.unexpectedError(throwable)
        }
    }

    @JvmStatic
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** The server's 0/1 flags (AppConstants.YesNo). */
    @JvmStatic
    fun isYes(flag: Int?): Boolean = flag == co.valmera.app.utils.AppConstants.YesNo.YES.value

    /** A verified user's signedUp flag (YesNo): whether their registration is complete. */
    @JvmStatic
    fun isSignedUp(flag: Int): Boolean = isYes(flag)

    @JvmStatic
    fun isNo(flag: Int): Boolean = flag == co.valmera.app.utils.AppConstants.YesNo.NO.value

    @JvmStatic
    fun toYesNo(flag: Boolean): Int = if (flag) co.valmera.app.utils.AppConstants.YesNo.YES.value else co.valmera.app.utils.AppConstants.YesNo.NO.value
}
