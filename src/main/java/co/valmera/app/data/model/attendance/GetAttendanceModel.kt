/*
 * Gson fills this from the response; students starts empty, and studentId and isPresent read 0
 * when their key is absent.
 */
package co.valmera.app.data.model.attendance

import co.valmera.app.data.model.base.BaseResponseModel

/** The attendance of a batch's students on one date (isPresent 1 present, 0 absent). */
class GetAttendanceModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var students: ArrayList<StudentAttendance> = ArrayList()
    }

    class StudentAttendance {
        var studentId: Int = 0
        var name: String? = null
        var isPresent: Int = 0
    }
}
