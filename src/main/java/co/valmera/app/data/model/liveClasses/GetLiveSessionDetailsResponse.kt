/*
 * Holds the session as a LiveSessionResponse, a different type from the LiveSession that creation
 * returns.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

/** A scheduled Agora live session, as the edit screen loads it. */
class GetLiveSessionDetailsResponse : BaseResponseModel() {
    var data: LiveSessionResponse? = null
}
