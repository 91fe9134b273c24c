/*
 * Extends the base response; the section list is null when the response has no "data".
 */
package co.valmera.app.data.model.studentprofile.info

import co.valmera.app.data.model.base.BaseResponseModel

/** The info tab: the profile's sections, each with its fields. */
class InfoResponseModel : BaseResponseModel() {
    var data: ArrayList<InfoAdapterModel>? = null
}
