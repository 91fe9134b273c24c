package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel

/** A page of a batch's homework. */
class HomeworkListModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var homeworks: ArrayList<Homework> = ArrayList()
        var count: Int = 0
    }

    class Homework {
        var id: Int = 0
        var title: String? = null
        var submissionCount: Int = 0
    }
}
