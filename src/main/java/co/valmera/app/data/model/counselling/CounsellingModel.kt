/*
 * A flat list of counsellors, empty by default, each with a nullable name, description and mobile
 * number.
 */
package co.valmera.app.data.model.counselling

import co.valmera.app.data.model.base.BaseResponseModel

/** The counsellors (change makers) a student can talk to. */
class CounsellingModel : BaseResponseModel() {
    var data: ArrayList<Counsellor> = ArrayList()

    class Counsellor {
        var name: String? = null
        var description: String? = null
        var mobile: String? = null
    }
}
