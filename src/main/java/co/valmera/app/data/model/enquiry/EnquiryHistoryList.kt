/*
 * A list of history entries, empty by default, each pairing a message with its creation time as a
 * string.
 */
package co.valmera.app.data.model.enquiry

import co.valmera.app.data.model.base.BaseResponseModel

/** What happened to an enquiry, oldest first. */
class EnquiryHistoryList : BaseResponseModel() {
    var data: ArrayList<History> = ArrayList()

    class History {
        var message: String? = null
        var createdAt: String? = null
    }
}
