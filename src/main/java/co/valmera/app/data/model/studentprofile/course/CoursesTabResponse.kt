/*
 * Extends the base response. The course list is null when absent, and each course carries only an
 * id and a name.
 */
package co.valmera.app.data.model.studentprofile.course

import co.valmera.app.data.model.base.BaseResponseModel

/** The store courses of the profile's user. */
class CoursesTabResponse : BaseResponseModel() {
    var data: ArrayList<Course>? = null

    class Course {
        var id: Int = 0
        var name: String? = null
    }
}
