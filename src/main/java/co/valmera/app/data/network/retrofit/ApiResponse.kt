/*
 * Wraps a Retrofit call outcome as either an ApiSuccessResponse holding a non-null body or an
 * ApiErrorResponse holding a RetrofitException; create handles completed responses and createError
 * handles thrown failures.
 */
package co.valmera.app.data.network.retrofit

import co.valmera.app.ui.common.utils.toRetrofitException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Common class used by API responses.
 * @param <T> the type of the response object
 */
sealed class ApiResponse<T> {

    /**
     * Valid only on a success; reading it from an ApiErrorResponse throws ClassCastException, so
     * check the type or error first.
     */
    val body: T get() = (this as ApiSuccessResponse<T>).payload
    /**
     * Null on success, and also on an error built with a null exception.
     */
    val error: RetrofitException? get() = (this as? ApiErrorResponse<T>)?.retrofitException

    companion object {
        fun <T> create(response: Response<T>, retrofit: Retrofit): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // Empty body
                if (body == null || response.code() == 204) {
                    ApiErrorResponse(RetrofitException.unexpectedError(Exception("Empty server response")))
                } else {
                    ApiSuccessResponse(body)
                }
            } else {
                ApiErrorResponse(response.toRetrofitException(retrofit))
            }
        }

        fun <T> createError(error: Throwable, retrofit: Retrofit): ApiErrorResponse<T> {
            return ApiErrorResponse(error.toRetrofitException(retrofit))
        }
    }
}
