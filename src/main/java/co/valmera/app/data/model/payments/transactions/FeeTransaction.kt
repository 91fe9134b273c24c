/*
 * Holds one instalment. Its dates stay as the server's strings, isActive defaults to 1 and
 * ezEMIActive defaults to 0.
 */
package co.valmera.app.data.model.payments.transactions

/** One instalment of a student's fee: its amount after discount, due or receipt date (ISO, Z). */
class FeeTransaction {
    var id: Int = 0
    var transactionName: String? = null
    var discountedAmount: Long = 0
    var dueDate: String? = null
    var receiptDate: String? = null
    var isActive: Int = 1
    var ezEMIActive: Int = 0
}
