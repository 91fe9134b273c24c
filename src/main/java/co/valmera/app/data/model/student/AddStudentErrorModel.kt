/*
 * Extends the base response. data is null when absent, while failed starts empty, so "no failures"
 * reads as an empty list.
 */
package co.valmera.app.data.model.student

import co.valmera.app.data.model.base.BaseResponseModel

/** The answer to students added to a batch: the mobiles that could not be added, if any. */
class AddStudentErrorModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var failed: ArrayList<String> = ArrayList()
    }
}
