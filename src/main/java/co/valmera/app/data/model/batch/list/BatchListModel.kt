/*
 * data is null, not empty, when the response carries no list.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel

/** The tutor's batches. */
class BatchListModel : BaseResponseModel() {
    var data: ArrayList<BatchList>? = null
}
