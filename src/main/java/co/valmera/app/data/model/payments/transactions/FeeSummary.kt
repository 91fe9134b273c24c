/*
 * Holds a total and a count, both zero when the answer omits them.
 */
package co.valmera.app.data.model.payments.transactions

/** The total of a tab's fees (in rupees) and how many they are. */
class FeeSummary {
    var totalAmount: Long = 0
    var count: Int = 0
}
