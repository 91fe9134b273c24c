/*
 * Static helpers shared by the screens and callable from Java through @JvmStatic. They cover text
 * and number checks for forms, the server's 0/1 flags read through AppConstants.YesNo, visibility
 * toggles, a shake animation, URL checks, and mapping a Retrofit call's failure to one
 * RetrofitException. Many members are other names for the same check: the mobile-number names all
 * end in isValidMobile and most flag names in isYes, so changing those two changes every caller.
 * The object keeps no state.
 */
package co.valmera.app.ui.common.utils

import co.valmera.app.utils.ShareUtils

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
        // The order of the branches matters. A RetrofitException is returned unchanged, so mapping
        // twice gives the same object. An HttpException whose response() is null falls back to
        // unexpectedError. Any IOException, such as a SocketTimeoutException, becomes a network
        // error.
        return when (throwable) {
            is RetrofitException -> throwable
            is HttpException -> throwable.response()?.toRetrofitException(retrofit)
                    ?: RetrofitException.unexpectedError(throwable)
            is IOException -> RetrofitException.networkError(throwable)
            else -> RetrofitException.unexpectedError(throwable)
        }
    }

    /**
     * Same test as hasValue: null, empty and whitespace-only text are false, so "  " gives false
     * and " a " gives true.
     */
    @JvmStatic
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank()

    /**
     * Unlike isValidString, only null and "" are false; "  " counts as not empty.
     */
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** The server's 0/1 flags (AppConstants.YesNo). */
    @JvmStatic
    fun isYes(flag: Int?): Boolean = flag == co.valmera.app.utils.AppConstants.YesNo.YES.value

    /** A verified user's signedUp flag (YesNo): whether their registration is complete. */
    @JvmStatic
    fun isSignedUp(flag: Int): Boolean = isYes(flag)

    /**
     * Takes a non-null Int, unlike isYes; only NO's exact value gives true, so a value that is
     * neither YES nor NO is false for both isYes and isNo.
     */
    @JvmStatic
    fun isNo(flag: Int): Boolean = flag == co.valmera.app.utils.AppConstants.YesNo.NO.value

    /**
     * The reverse of isYes: isYes(toYesNo(true)) is true and isNo(toYesNo(false)) is true.
     */
    @JvmStatic
    fun toYesNo(flag: Boolean): Int = if (flag) co.valmera.app.utils.AppConstants.YesNo.YES.value else co.valmera.app.utils.AppConstants.YesNo.NO.value

    /**
     * show and hide do nothing for a null view, through the safe call. hide uses GONE, so the view
     * also gives up its space in the layout.
     */
    @JvmStatic
    fun show(view: android.view.View?) {
        view?.visibility = android.view.View.VISIBLE
    }

    @JvmStatic
    fun hide(view: android.view.View?) {
        view?.visibility = android.view.View.GONE
    }

    /** An id that is not set (negative). */
    @JvmStatic
    fun isInvalid(id: Int): Boolean = id < 0

    @JvmStatic
    fun toVisibility(visible: Boolean): Int = if (visible) android.view.View.VISIBLE else android.view.View.GONE

    /** A test whose attempts are not limited (-1). */
    @JvmStatic
    fun hasAttempts(numberOfAttempts: Long): Boolean = numberOfAttempts == -1L

    /** VISIBLE when shown, else GONE. */
    fun getVisibility(shown: Boolean): Int = if (shown) android.view.View.VISIBLE else android.view.View.GONE

    /** 75000 gives "01:15"; below 0 counts as 0. */
    fun formatMillis(millis: Long): String = co.valmera.app.utils.DateUtils.toPlayerFormat(millis, 0)

    /** An id that was given: not the INVALID (-1) marker. */
    fun isValid(id: Int): Boolean = id != co.valmera.app.utils.AppConstants.YesNo.INVALID.value

    /** A feature flag of the org's details: 1 is on. */
    fun isFeatureEnabled(flag: Int): Boolean = flag == 1

    /** True for a whole number such as "42". */
    fun isNumeric(text: String?): Boolean = text != null && text.matches(Regex("-?[0-9]+"))
    /** A short sideways shake that draws the eye to a view. */
    @JvmStatic
    fun shakeView(view: android.view.View) {
        // Moves translationX through 0, 20, -20, 10, -10 and back to 0 over 400 ms, so each swing
        // is smaller and the view ends where it started. The values are raw pixels, not dp.
        android.animation.ObjectAnimator.ofFloat(view, "translationX", 0f, 20f, -20f, 10f, -10f, 0f).setDuration(400).start()
    }

    /** 1 is true; 0 and null are false. */
    @JvmStatic
    fun toBoolean(value: Int?): Boolean = value == 1

    /**
     * Takes any CharSequence, such as an EditText's Editable, without a toString call; only null
     * and empty text are false.
     */
    @JvmStatic
    fun isNotNullOrEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    /** Text with something other than blanks in it. */
    @JvmStatic
    fun isNotBlankText(text: String?): Boolean = !text.isNullOrBlank()

    /** A mobile number of the form the login takes: 10 digits, not starting with 0. */
    @JvmStatic
    fun isValidMobile(text: String?): Boolean = text != null && text.trim().matches(Regex("[1-9][0-9]{9}"))

    /**
     * All four mobile names give the same answer. isValidMobile trims first, so " 1234567890 "
     * passes, while "+1234567890" and "0123456789" fail.
     */
    @JvmStatic
    fun isValidMobileNumber(text: String?): Boolean = isValidMobile(text)

    @JvmStatic
    fun isValidPhone(text: String?): Boolean = isValidMobile(text)

    @JvmStatic
    fun isMobileNumber(text: String?): Boolean = isValidMobile(text)

    /**
     * Passes the text, null included, straight to DateUtils.isValidEmail, where the rule itself
     * lives.
     */
    @JvmStatic
    fun isValidEmail(text: String?): Boolean = co.valmera.app.utils.DateUtils.isValidEmail(text)

    /** A YES (1) flag of the org's settings. */
    @JvmStatic
    fun isEnabled(flag: Int?): Boolean = isYes(flag)

    /**
     * Same as isYes: true only for YES's value, and false for null.
     */
    @JvmStatic
    fun isAlternateOptionShown(flag: Int?): Boolean = isYes(flag)

    /**
     * Another name for shakeView; the animator runs on its own, so the call returns at once.
     */
    @JvmStatic
    fun shake(view: android.view.View) = shakeView(view)

    /**
     * Same as isYes, so a null flag gives false.
     */
    @JvmStatic
    fun isGuestLoginEnabled(flag: Int?): Boolean = isYes(flag)

    /** A parent (UserRole.PARENT) signing up, who may register as the parent or as the student. */
    @JvmStatic
    fun isParentType(type: Int?): Boolean = type == co.valmera.app.utils.AppConstants.UserRole.PARENT.value
    /** A count above the bound; null counts as nothing. */
    fun isGreaterThan(value: Int?, bound: Int): Boolean = value != null && value > bound

    /** A list index that was found (not -1). */
    @JvmStatic
    fun isValidIndex(index: Int): Boolean = index >= 0

    /** The server's 1 flag (a highlighted tab). */
    @JvmStatic
    fun isHighlighted(flag: Int?): Boolean = flag == 1

    /** The server's 1 flag. */
    @JvmStatic
    fun isTrue(flag: Int?): Boolean = flag == 1

    /** A link sent percent-encoded ("https%3A%2F%2F..."). */
    fun isEncodedUrl(url: String?): Boolean = url != null && !url.contains("://") && url.contains("%3A", ignoreCase = true)

    /** A percent-encoded link as it reads. */
    fun decodeUrl(url: String?): String? = url?.let { java.net.URLDecoder.decode(it, "UTF-8") }

    /** An http(s) address. */
    fun isValidUrl(url: String?): Boolean = android.webkit.URLUtil.isHttpUrl(url) || android.webkit.URLUtil.isHttpsUrl(url)

    /** A video the YouTube player plays (hosted on YouTube, played natively, in its web page or live). */
    @JvmStatic
    fun isYoutubeVideo(type: String?): Boolean = type == ShareUtils.VideoHostType.YOUTUBE.type || type == ShareUtils.VideoHostType.YOUTUBE_NEW.type
            || type == ShareUtils.VideoHostType.YOUTUBE_HTML.type || type == ShareUtils.VideoHostType.YOUTUBE_LIVE.type

    /** A YouTube video's short link, from its key; null when there is no key. */
    @JvmStatic
    fun getShortenedVideoUrl(key: String?): String? = if (key.isNullOrEmpty()) null else "https://youtu.be/$key"

    /** A server flag that is on (1). */
    fun isFlagSet(flag: Int?): Boolean = isYes(flag)
}
