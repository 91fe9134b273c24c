/*
 * Extends BaseResponseModel with the session-end payload read from the "data" key, which is null
 * when that key is absent.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SessionEndResponseModel(
    @Expose
    @SerializedName("data")
    val responseData: SessionEndResponseData?
): BaseResponseModel() {}
