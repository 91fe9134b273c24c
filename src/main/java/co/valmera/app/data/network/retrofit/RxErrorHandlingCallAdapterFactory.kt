/*
 * Wraps Retrofit's RxJava2 call adapter so that errors from Observable-returning service methods
 * are replaced by whatever ViewUtils.mapError builds from the throwable and the Retrofit instance.
 * The factory handles only Observable return types. The wrapper passes responseType and the actual
 * adaptation to the RxJava2 adapter, then attaches onErrorResumeNext to the resulting stream.
 */
package co.valmera.app.data.network.retrofit

import co.valmera.app.ui.common.utils.ViewUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/**
 *  Retrofit CallAdapter.Factory that maps any error of an Observable call
 */
class RxErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    private val rxAdapterFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory, so Single, Completable and
        // other return types are not wrapped here.
        if (getRawType(returnType) != Observable::class.java) {
            return null
        }
        return RxCallAdapterWrapper(retrofit, rxAdapterFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, *>)
    }

    private class RxCallAdapterWrapper<R> constructor(private val mRetrofit: Retrofit, private val mWrappedCallAdapter: CallAdapter<R, *>) : CallAdapter<R, Observable<R>> {

        override fun responseType(): Type {
            return mWrappedCallAdapter.responseType()
        }

        override fun adapt(call: Call<R>): Observable<R> {
            return adaptErrors(call)
        }

        fun adaptErrors(call: Call<R>): Observable<R> {
            // The mapped value is re-emitted through Observable.error, so subscribers still
            // receive onError, only with the mapped throwable in place of the original.
            return (mWrappedCallAdapter.adapt(call) as Observable<*>).onErrorResumeNext(Function { t: Throwable ->
                Observable.error(ViewUtils.mapError(t, mRetrofit) as Throwable?)
            }) as Observable<R>
        }
    }

    companion object {

        fun create(): CallAdapter.Factory {
            return RxErrorHandlingCallAdapterFactory()
        }
    }
}
