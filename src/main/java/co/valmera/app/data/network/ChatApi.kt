/*
 * The path's leading slash makes it resolve from the host's root, so any path segment in the base
 * URL is dropped. The send's answer is read as a BaseResponseModel.
 */
package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Chat server calls that ApiService does not declare (the chat client serves them).
 */
interface ChatApi {
    @POST("/v2/chats/message/add")
    fun sendMessage(@Header("x-access-token") token: String?, @Body body: JsonObject?): Observable<BaseResponseModel>
}
