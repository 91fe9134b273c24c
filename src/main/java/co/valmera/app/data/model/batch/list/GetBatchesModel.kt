/*
 * data is null when absent; within it, batches starts empty when its key is missing.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel

/** The tutor's batches that a message or announcement can go to. */
class GetBatchesModel : BaseResponseModel() {
    var data: Data? = null

    class Data {
        var batches: ArrayList<BatchList> = ArrayList()
    }
}
