/*
 * One id-and-name item type serves every list this response carries, and the list starts empty.
 */
package co.valmera.app.data.model.enquiry

import co.valmera.app.data.model.base.BaseResponseModel

/** A list of named choices (an enquiry's sources or subjects, tutors). */
class GetTutorResponse : BaseResponseModel() {
    var data: ArrayList<Item> = ArrayList()

    class Item {
        var id: Int = 0
        var name: String? = null
    }
}
