package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.gradingSetting.GradeResponse
import co.valmera.app.data.model.leaderboard.LeaderboardResponse
import co.valmera.app.ui.tutor.grow.MarketingCollateralResponse
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * The calls ApiService does not declare: a test's leaderboard, the marketing posters, the Zoom
 * link, the tutor's grade bands and the install referrer.
 */
interface MiscApi {

    @GET("v1/leaderboard")
    fun getLeaderboard(@Header("x-access-token") token: String?, @Query("testId") testId: Int, @Query("batchTestId") batchTestId: Int?,
                       @Query("batchIds") batchIds: String?, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<LeaderboardResponse>

    @GET("v1/marketing/posters")
    fun getPosters(@Header("x-access-token") token: String?): Observable<MarketingCollateralResponse>

    @POST("v1/zoom/link")
    fun postZoomLink(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/grading")
    fun getGrades(@Header("x-access-token") token: String?): Observable<GradeResponse>

    @PUT("v1/grading")
    fun updateGrades(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/users/utm")
    fun updateUtm(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>
}
