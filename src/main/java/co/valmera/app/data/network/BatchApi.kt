/*
 * Declares Retrofit endpoints for batch faculties and tabs, homework approval, YouTube watch
 * analytics, resource and video folders, and tags. Each returns a cold Observable: nothing is sent
 * until it is subscribed, and then it emits the parsed body once or fails with an HttpException on
 * a non-2xx status. The token goes in the x-access-token header, and Retrofit leaves that header
 * out when the token is null.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.NameIdModel
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.HTTP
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

    /**
     * A null batchCode is left out of the query rather than sent empty; filter is an Int and is
     * always sent.
     */
    @GET("v2/batch/faculties")
    @Headers("Content-Type: application/json")
    fun getBatchFaculties(@Header("x-access-token") token: String?, @Query("batchCode") batchCode: String?,
                          @Query("filter") filter: Int): Observable<NameIdModel>

    /**
     * batchCode fills the path and must not be null, and neither may the body: Retrofit rejects
     * either null while it builds the request.
     */
    @PATCH("v2/batch/tabs/{batchCode}")
    @Headers("Content-Type: application/json")
    fun saveBatchTabs(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?,
                      @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * Uses the v3 prefix where its neighbours use v2.
     */
    @PATCH("v3/homework/{homeworkId}/approve")
    @Headers("Content-Type: application/json")
    fun approveHomework(@Header("x-access-token") token: String?, @Path("homeworkId") homeworkId: Int,
                        @Body body: JsonObject?): Observable<BaseResponseModel>

    /** How long a YouTube video of the org's was watched. */
    @POST("v2/youtube/analytics")
    @Headers("Content-Type: application/json")
    fun sendYoutubeAnalytics(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    // batch resources: ApiService declares these paths under other names or return types

    @GET("v2/resources/{batchCode}/{parentFolderId}")
    fun getBatchFreeResources(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?,
                              @Path("parentFolderId") parentFolderId: Int, @Query("tags") tags: String?, @Query("search") search: String?,
                              @Query("sortBy") sortBy: String?, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<FreeResourceV2ApiModel>

    /**
     * The same query as the free-resources call above, minus sortBy, under the students path; tags
     * and search drop out when null.
     */
    @GET("v2/students/resources/{batchCode}/{parentFolderId}")
    fun getBatchVideoResources(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?,
                               @Path("parentFolderId") parentFolderId: Int, @Query("tags") tags: String?, @Query("search") search: String?,
                               @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<FreeResourceV2ApiModel>

    /**
     * Keyed only by folder id, with no batch in the path.
     */
    @GET("v2/videos/folder/{parentFolderId}")
    fun getFreeResources(@Header("x-access-token") token: String?, @Path("parentFolderId") parentFolderId: Int, @Query("tags") tags: String?,
                         @Query("search") search: String?, @Query("sortBy") sortBy: String?, @Query("limit") limit: Int,
                         @Query("offset") offset: Int): Observable<FreeResourceV2ApiModel>

    @HTTP(method = "DELETE", path = "v2/videos/folders", hasBody = true)
    fun deleteVideoFolders(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "v2/folders", hasBody = true)
    fun deleteFolders(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * The same body-carrying DELETE, aimed at one batch; batchCode must not be null.
     */
    @HTTP(method = "DELETE", path = "v2/resources/{batchCode}", hasBody = true)
    fun deleteBatchResources(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    @HTTP(method = "DELETE", path = "v2/videos", hasBody = true)
    fun deleteVideos(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>

    @DELETE("batches/{batchCode}/resources/{videoId}")
    fun deleteBatchVideo(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Path("videoId") videoId: Int): Observable<BaseResponseModel>

    /**
     * The same path as deleteBatchVideo, but a PATCH whose body holds the changes.
     */
    @PATCH("batches/{batchCode}/resources/{videoId}")
    fun updateBatchVideo(@Header("x-access-token") token: String?, @Path("batchCode") batchCode: String?, @Path("videoId") videoId: Int,
                         @Body body: JsonObject?): Observable<BaseResponseModel>

    /**
     * default and batchFreeResource are nullable: a null one is left out of the query rather than
     * sent as 0.
     */
    @GET("v2/tags")
    fun getTags(@Header("x-access-token") token: String?, @Query("default") isDefault: Int?, @Query("batchCode") batchCode: String?,
                @Query("batchFreeResource") batchFreeResource: Int?): Observable<TagsListModel>
}
