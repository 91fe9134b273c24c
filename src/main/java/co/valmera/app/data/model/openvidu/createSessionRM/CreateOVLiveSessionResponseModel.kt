/*
 * Adds CreateData under data to the common response fields; it is null when absent.
 */
package co.valmera.app.data.model.openvidu.createSessionRM

import co.valmera.app.data.model.base.BaseResponseModel

/** A created or rescheduled OpenVidu live session. */
class CreateOVLiveSessionResponseModel : BaseResponseModel() {
    var data: CreateData? = null
}
