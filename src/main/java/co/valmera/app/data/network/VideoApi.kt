/*
 * Each method returns a plain Retrofit Call of JsonObject instead of an Observable, so nothing is
 * sent until the caller runs execute or enqueue. A Call runs only once, and a retry needs clone.
 * The answer stays untyped JSON for the caller to read.
 */
package co.valmera.app.data.network

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path

/**
 * The course video calls that ApiService does not declare: a video's limits and what the
 * subscriber has used of them, their views, watch time, bookmark and favourite.
 */
interface VideoApi {

    @GET("v2/course/content/{contentId}")
    fun getVideoContent(@Header("x-access-token") token: String?, @Path("contentId") contentId: String): Call<JsonObject>

    /**
     * The four PATCHes differ only in the last path segment; each needs a non-null contentId and
     * body.
     */
    @PATCH("v2/course/content/{contentId}/views")
    fun updateVideo(@Header("x-access-token") token: String?, @Path("contentId") contentId: String, @Body body: JsonObject): Call<JsonObject>

    @PATCH("v2/course/content/{contentId}/watchTime")
    fun updateVideoContentDetails(@Header("x-access-token") token: String?, @Path("contentId") contentId: String, @Body body: JsonObject): Call<JsonObject>

    @PATCH("v2/course/content/{contentId}/bookmark")
    fun updateBookMark(@Header("x-access-token") token: String?, @Path("contentId") contentId: String, @Body body: JsonObject): Call<JsonObject>

    @PATCH("v2/course/content/{contentId}/favourite")
    fun setContentFavourite(@Header("x-access-token") token: String?, @Path("contentId") contentId: String, @Body body: JsonObject): Call<JsonObject>
}
