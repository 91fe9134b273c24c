/*
 * Error variant of ApiResponse that logs its exception through Timber at construction whenever one
 * is given.
 */
package co.valmera.app.data.network.retrofit

import timber.log.Timber

data class ApiErrorResponse<T>(val retrofitException: RetrofitException?) : ApiResponse<T>() {

    init {
        retrofitException?.let {
            Timber.e("OkHttp : $it")
        }
    }
}
