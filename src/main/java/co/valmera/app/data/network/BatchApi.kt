package co.valmera.app.data.network

import co.valmera.app.data.model.base.NameIdModel
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Batch calls of the API server that ApiService does not declare.
 */
interface BatchApi {

    @GET("v2/batch/faculties")
    @Headers("Content-Type: application/json")
    fun getBatchFaculties(@Header("x-access-token") token: String?, @Query("batchCode") batchCode: String?,
                          @Query("filter") filter: Int): Observable<NameIdModel>

    @PATCH("v2/batch/tabs/{batchCode}")
    @Headers("Content-Type: application/json")
    fun saveBatchTabs(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?,
                      @Body body: JsonObject?): Observable<BaseResponseModel>

    @PATCH("v3/homework/{homeworkId}/approve")
    @Headers("Content-Type: application/json")
    fun approveHomework(@Header("x-access-token") token: String?, @Path("homeworkId") homeworkId: Int,
                        @Body body: JsonObject?): Observable<BaseResponseModel>

    /** How long a YouTube video of the org's was watched. */
    @POST("v2/youtube/analytics")
    @Headers("Content-Type: application/json")
    fun sendYoutubeAnalytics(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>
}
