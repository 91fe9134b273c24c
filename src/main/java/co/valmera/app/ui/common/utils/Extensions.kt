/*
 * Top-level helpers that turn server responses and flags into exceptions, booleans and view
 * visibility. Note that Boolean.setVisibility runs the opposite way to toVisibility: true gives
 * GONE there and VISIBLE here.
 */
package co.valmera.app.ui.common.utils

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.AppConstants
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Builds an HTTP error carrying the request's URL and the response, as toException does, but with
 * a Retrofit instance.
 */
fun Response<*>.toRetrofitException(retrofit: Retrofit): RetrofitException =
        RetrofitException.httpError(raw().request.url.toString(), this, retrofit)

fun Throwable.toRetrofitException(retrofit: Retrofit): RetrofitException = ViewUtils.mapError(this, retrofit)

/**
 * The server's 0/1 flags: YES is true.
 */
fun Int.toBoolean(): Boolean = this == AppConstants.YesNo.YES.value

/** View.VISIBLE when true, View.GONE otherwise. */
@JvmName("visibilityOf")
fun Boolean.toVisibility(): Int = if (this) android.view.View.VISIBLE else android.view.View.GONE
fun isNotNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

/** VISIBLE when shown, else GONE. */
fun toVisibility(shown: Boolean): Int = if (shown) android.view.View.VISIBLE else android.view.View.GONE

/** The server's 0/1 flags as the login flow reads them. */
fun Int.isTrue(): Boolean = this == AppConstants.YesNo.YES.value
/**
 * Compares with NO rather than negating isTrue, so a value that is neither YES nor NO is false for
 * both.
 */
fun Int.isFalse(): Boolean = this == AppConstants.YesNo.NO.value

/** A failed response as the exception the error handlers read (its code and message). */
fun Response<*>.toException(): RetrofitException = RetrofitException.httpError(raw().request.url.toString(), this, null)

/** GONE when true (e.g. the last row's divider), VISIBLE otherwise. */
fun Boolean.setVisibility(): Int = if (this) android.view.View.GONE else android.view.View.VISIBLE
