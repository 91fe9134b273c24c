/*
 * Generic over the row type; data is null when the response lacks it.
 */
package co.valmera.app.data.model.studentprofile

import co.valmera.app.data.model.base.BaseResponseModel

/** A profile tab's rows. */
class TabListResponseDataModel<T> : BaseResponseModel() {
    var data: ArrayList<T>? = null
}
