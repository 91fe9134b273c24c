/*
 * Carries a RetrofitException as an Error cause while keeping typed access to it.
 */
package co.valmera.app.ui.base

import co.valmera.app.data.network.retrofit.RetrofitException

class RetrofitErrorWrapper(private val retrofitException: RetrofitException) : Error(retrofitException) {

    fun getRetrofitException() = retrofitException

}
