/*
 * Adds ExistingData under data to the common response fields; data is null when the answer has
 * none.
 */
package co.valmera.app.data.model.openvidu.models.getExistingSession

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.openvidu.getExistingSession.ExistingData

/** A scheduled OpenVidu live session, as the edit screen loads it. */
class GetExistingSessionResponseModel : BaseResponseModel() {
    var data: ExistingData? = null
}
