/*
 * Holds three nullable Double totals; each stays null when the answer leaves it out.
 */
package co.valmera.app.data.model.payments.studentpayments

/** A student's fees in rupees: all of them, what is paid and what is unpaid. */
class StudentSummary {
    var totalFees: Double? = null
    var totalPaid: Double? = null
    var totalUnpaid: Double? = null
}
