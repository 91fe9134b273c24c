/*
 * Lets Retrofit service methods return LiveData; for any other return type get returns null, so
 * Retrofit moves on to the next factory.
 */
package co.valmera.app.data.network.retrofit

import androidx.lifecycle.LiveData
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        // For LiveData<ApiResponse<User>> the argument ApiResponse<User> must itself be
        // parameterized, and its first argument User becomes the body type; LiveData<String>
        // throws here.
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType) as? ParameterizedType
                ?: throw IllegalArgumentException("resource must be parameterized")

        val bodyType = getParameterUpperBound(0, observableType)
        return LiveDataCallAdapter<Any>(bodyType, retrofit)
    }
}
