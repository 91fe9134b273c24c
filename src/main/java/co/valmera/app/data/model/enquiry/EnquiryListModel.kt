/*
 * Holds the enquiries in a list that starts empty. Each has an id that defaults to 0 and nullable
 * text fields.
 */
package co.valmera.app.data.model.enquiry

import co.valmera.app.data.model.base.BaseResponseModel

/** The institute's enquiries. */
class EnquiryListModel : BaseResponseModel() {
    var data: ArrayList<Enquiry> = ArrayList()

    class Enquiry {
        var id: Int = 0
        var name: String? = null
        var mobile: String? = null
        var source: String? = null
        var subject: String? = null
    }
}
