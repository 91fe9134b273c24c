/*
 * Turns a Retrofit Call into a LiveData of ApiResponse that starts the request only when the
 * LiveData first gets an active observer, not when adapt is called. The callback posts a success
 * or error ApiResponse built with the adapter's Retrofit, and going inactive calls cancelCall.
 */
package co.valmera.app.data.network.retrofit

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type

class LiveDataCallAdapter<R>(private val responseType: Type, private val retrofit: Retrofit) : CallAdapter<R, LiveData<ApiResponse<R>>> {

    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return adaptToLiveData(call)
    }

    internal class CallLiveData<R>(private val call: Call<R>, private val adapter: LiveDataCallAdapter<R>) : LiveData<ApiResponse<R>>() {

        /**
         * Set only after a response arrives; together with isExecuted it keeps a later onActive
         * from enqueueing the same call again, since a Call can run only once.
         */
        private var responseReceived = false

        override fun onActive() {
            super.onActive()
            // start the request only while no response has been delivered and the call has not run yet
            if (!responseReceived && !call.isExecuted) {

                enqueueCall()
            }
        }

        override fun onInactive() {
            super.onInactive()
            cancelCall()
        }

        private fun cancelCall() {
            if (!call.isExecuted) call.cancel()
        }

        private fun enqueueCall() {
            call.enqueue(object : Callback<R> {
                // A failure leaves responseReceived false, but the call already counts as
                // executed, so reactivating does not retry it.
                override fun onFailure(call: Call<R>, t: Throwable) {
                    postValue(ApiResponse.createError(t, adapter.retrofit))
                }

                override fun onResponse(call: Call<R>, response: Response<R>) {

                    postValue(ApiResponse.create(response, adapter.retrofit))
                    responseReceived = true
                }
            })
        }
    }

    fun adaptToLiveData(call: Call<R>): LiveData<ApiResponse<R>> {
        return CallLiveData(call, this)
    }
}
