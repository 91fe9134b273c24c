/*
 * Adds one nullable LiveSession under data to the shared base response.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

/** A created, started or joined Agora live session. */
class CreateLiveSessionResponseModel : BaseResponseModel() {
    var data: LiveSession? = null
}
