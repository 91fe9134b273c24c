/*
 * Adds a FetchLiveData payload under data to the common fields of BaseResponseModel; data stays
 * null when the answer omits it.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel

/** The org's live minutes before a live class is created. */
class LiveDataResponseModel : BaseResponseModel() {
    var data: FetchLiveData? = null
}
