/*
 * Both calls share one session's events path and differ only in HTTP method. sessionId and the
 * body are non-null Kotlin types, so Kotlin callers cannot pass null for them.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.liveClasses.LiveSessionEventsModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** A running live session's room: what happened in it since a point, and what a user does in it. */
interface LiveSessionApi {

    /**
     * after is an Int, so it is always sent as a query parameter, even when it is 0.
     */
    @GET("v2/live/session/{sessionId}/events")
    fun getEvents(@Header("x-access-token") token: String?, @Path("sessionId") sessionId: String, @Query("after") after: Int): Observable<LiveSessionEventsModel>

    @POST("v2/live/session/{sessionId}/events")
    fun sendEvent(@Header("x-access-token") token: String?, @Path("sessionId") sessionId: String, @Body body: JsonObject): Observable<BaseResponseModel>
}
