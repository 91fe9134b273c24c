/*
 * Adds to the shared base response a data object that holds a list of batches and two counts, and
 * each batch carries its own students.
 */
package co.valmera.app.data.model.batchV2

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.StudentBaseModel

/** One page of the tutor's batches (v2/batches/details) with the active and archived counts. */
class BatchesListingModel : BaseResponseModel() {
    var data: TotalBatchesNew? = null

    /**
     * All three fields are nullable, so a missing key reads as null rather than an empty list or
     * zero.
     */
    class TotalBatchesNew {
        var batchList: ArrayList<BatchNew>? = null
        var totalBatchesCount: Int? = null
        var archivedBatchesCount: Int? = null
    }

    /**
     * The id and the current student count default to 0 when the JSON has no such key.
     */
    class BatchNew {
        var id: Int = 0
        var batchCode: String? = null
        var name: String? = null
        var labelDesc: String? = null
        var currentStudentsCount: Int = 0
        var students: ArrayList<StudentBaseModel>? = null
    }
}
