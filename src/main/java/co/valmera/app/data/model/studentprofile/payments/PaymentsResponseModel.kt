/*
 * Extends the base response. Gson fills PaymentsData by property name: summary is null when
 * absent, and the three instalment lists start empty, so an absent state gives an empty list.
 */
package co.valmera.app.data.model.studentprofile.payments

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.payments.studentpayments.StudentSummary
import co.valmera.app.data.model.payments.transactions.FeeTransaction

/** The payments tab: the student's fee summary and instalments by state. */
class PaymentsResponseModel : BaseResponseModel() {
    var data: PaymentsData? = null

    class PaymentsData {
        var summary: StudentSummary? = null
        var unpaid: ArrayList<FeeTransaction> = ArrayList()
        var upcoming: ArrayList<FeeTransaction> = ArrayList()
        var paid: ArrayList<FeeTransaction> = ArrayList()
    }
}
