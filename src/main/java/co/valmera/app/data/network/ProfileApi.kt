/*
 * Three Retrofit calls that share the x-access-token header. The first is a DELETE on a student
 * path. The other two are a POST and a PATCH whose JSON bodies carry the changes and whose answers
 * Gson reads as ProfileMessageModel.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.studentprofile.ProfileMessageModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The profile calls ApiService does not declare: deleting a student, adding a parent and editing
 * a user's name and type (main client).
 */
interface ProfileApi {

    /**
     * userId is a nullable String but fills the path, and Retrofit rejects a null path value, so
     * callers must supply one.
     */
    @DELETE("v2/tutors/students/{userId}")
    fun deleteStudent(@Header("x-access-token") token: String?, @Path("userId") userId: String?): Observable<BaseResponseModel>

    /**
     * The body parameter comes before the path one; Retrofit binds each by its annotation, not by
     * position.
     */
    @Headers("Content-Type: application/json")
    @POST("tutors/students/{studentId}/parents")
    fun addParent(@Header("x-access-token") token: String?, @Body body: JsonObject?, @Path("studentId") studentId: Int): Observable<ProfileMessageModel>

    @Headers("Content-Type: application/json")
    @PATCH("profiles")
    fun editProfile(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<ProfileMessageModel>
}
