/*
 * One Homework type serves both views: status for a student and submissionCount for the tutor.
 * Both default to 0.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel

/** A batch's homework: a student's (status 1 is submitted), or the tutor's with the count of work sent. */
class HomeworkListModel : BaseResponseModel() {
    var data: ArrayList<Homework> = ArrayList()

    class Homework {
        var id: Int = 0
        var title: String? = null
        var status: Int = 0
        var submissionCount: Int = 0
    }
}
