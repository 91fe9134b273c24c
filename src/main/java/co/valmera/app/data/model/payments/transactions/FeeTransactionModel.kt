/*
 * Lists fee rows under data. The nested FeeTransaction is a separate type from the one of the same
 * name in this package, and it also carries each row's student and batch.
 */
package co.valmera.app.data.model.payments.transactions

import co.valmera.app.data.model.base.BaseResponseModel

/** Fee payments made, or fees unpaid or upcoming, one row a student's fee. */
class FeeTransactionModel : BaseResponseModel() {
    var data: ArrayList<FeeTransaction>? = null

    class FeeTransaction {
        var id: Int = 0
        var studentId: Int = 0
        var studentName: String? = null
        var batchId: Int = 0
        var batchName: String? = null
        /** In rupees. */
        var amount: Long = 0
        var paymentMode: String? = null
        /** yyyy-MM-dd: when it was paid, or is due. */
        var date: String? = null
    }
}
