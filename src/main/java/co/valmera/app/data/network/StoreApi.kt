/*
 * Two JSON-body calls, both answered with a BaseResponseModel: a PUT keyed by the course's Int id,
 * and a POST whose only input is the body.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The course store's calls that ApiService does not declare: a course's shared (resellers')
 * permissions and the purchase of a paid order.
 */
interface StoreApi {

    @PUT("v2/course/sharedPermissions/{courseId}")
    fun updateSharedPermissions(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Carries no id in the path; every order detail travels in the body, which Retrofit refuses if
     * null.
     */
    @POST("v2/course/purchase")
    fun purchaseCourse(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>
}
