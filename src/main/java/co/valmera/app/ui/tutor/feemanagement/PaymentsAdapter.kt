/*
 * Holds the current tab's fee transactions and binds each to an item_fee_payment row; setPayments
 * replaces the whole list and redraws every row.
 */
package co.valmera.app.ui.tutor.feemanagement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel.FeeTransaction
import co.valmera.edut.R

/** The fees of a payments tab: student, batch, amount and date. */
class PaymentsAdapter : RecyclerView.Adapter<PaymentsAdapter.PaymentViewHolder>() {

    /**
     * setPayments copies the items into this list, so later changes to the caller's list do not
     * reach the rows.
     */
    private val payments = ArrayList<FeeTransaction>()

    fun setPayments(list: List<FeeTransaction>) {
        payments.clear()
        payments.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PaymentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fee_payment, parent, false))

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        val payment = payments[position]
        holder.studentName.text = payment.studentName
        holder.batchName.text = payment.batchName
        // The amount is prefixed with the rupee symbol and a space.
        holder.amount.text = holder.itemView.context.getString(R.string.rupee_symbol) + " " + payment.amount
        // Nulls are skipped before joining: a null mode leaves only the date, and both null give
        // empty text.
        holder.date.text = listOfNotNull(payment.date, payment.paymentMode).joinToString(" · ")
    }

    override fun getItemCount() = payments.size

    class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val studentName: TextView = itemView.findViewById(R.id.tvStudentName)
        val batchName: TextView = itemView.findViewById(R.id.tvBatchName)
        val amount: TextView = itemView.findViewById(R.id.tvAmount)
        val date: TextView = itemView.findViewById(R.id.tvPaymentDate)
    }
}
