/*
 * Posts the JSON body with the session token. The body is non-null in Kotlin, and a null token
 * simply leaves the header out.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The call ApiService does not declare: the install referrer the app was installed with.
 */
interface MiscApi {

    @POST("v1/users/utm")
    fun updateUtm(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>
}
