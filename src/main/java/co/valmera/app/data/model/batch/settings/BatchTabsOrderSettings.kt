package co.valmera.app.data.model.batch.settings

import co.valmera.app.data.model.base.BaseResponseModel

/** A batch's tabs: which show (isActive 1) and in what order. */
class BatchTabsOrderSettings : BaseResponseModel() {
    var data: BatchTabsBaseModel = BatchTabsBaseModel()

    class BatchTabsBaseModel {
        var tabs: ArrayList<BatchTabsModel> = ArrayList()

        class BatchTabsModel {
            var tabId: String? = null
            var label: String? = null
            var isActive: Int? = 1
            var order: Int? = null
        }
    }
}
