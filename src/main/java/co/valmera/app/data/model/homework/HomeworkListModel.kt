package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel

/** A student's homework of a batch; status 1 is submitted. */
class HomeworkListModel : BaseResponseModel() {
    var data: ArrayList<Homework> = ArrayList()

    class Homework {
        var id: Int = 0
        var title: String? = null
        var status: Int = 0
    }
}
