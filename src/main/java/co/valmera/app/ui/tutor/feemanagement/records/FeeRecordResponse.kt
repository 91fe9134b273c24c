/*
 * The server's reply to creating a fee record; its data holds only the new record's numeric id.
 */
package co.valmera.app.ui.tutor.feemanagement.records

import co.valmera.app.data.model.base.BaseResponseModel

/** The fee record the server made: payments are recorded against its id. */
class FeeRecordResponse : BaseResponseModel() {
    var data: FeeRecordData? = null

    class FeeRecordData {
        var recordId: Int = 0
    }
}
