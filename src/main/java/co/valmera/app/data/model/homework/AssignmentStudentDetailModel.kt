/*
 * Wraps a nullable Detail whose attachments are plain strings in a list that starts empty. The
 * status is an Int that defaults to 0.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel

/** One homework as a student sees it: what is asked and what the student submitted. */
class AssignmentStudentDetailModel : BaseResponseModel() {
    var data: Detail? = null

    class Detail {
        var id: Int = 0
        var title: String? = null
        var description: String? = null
        var status: Int = 0
        var attachments: ArrayList<String> = ArrayList()
    }
}
