/*
 * Gson fills the rows by property name, and the list is null when absent. The same student id
 * repeats once for each batch, each time with a different batchId.
 */
package co.valmera.app.data.model.signups

import co.valmera.app.data.model.base.BaseResponseModel

/** The institute's students, one row for each batch a student is in. */
class AllStudentsResponse : BaseResponseModel() {
    var data: ArrayList<StudentData>? = null

    class StudentData {
        var id: Int = 0
        var name: String? = null
        var batchId: Int = 0
        var batchName: String? = null
    }
}
