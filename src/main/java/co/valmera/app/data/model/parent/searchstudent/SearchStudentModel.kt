/*
 * Holds a parent's search results in a list that starts empty; each entry's Int fields default to
 * 0 when their keys are missing.
 */
package co.valmera.app.data.model.parent.searchstudent

import co.valmera.app.data.model.base.BaseResponseModel

/** Students found by a parent's search; isLinked marks the parent's own children. */
class SearchStudentModel : BaseResponseModel() {
    var data: ArrayList<Student> = ArrayList()

    class Student {
        var id: Int = 0
        var name: String? = null
        var mobile: String? = null
        var isLinked: Int = 0
    }
}
