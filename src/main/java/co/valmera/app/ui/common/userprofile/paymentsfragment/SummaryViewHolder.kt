/*
 * Fills one summary row of a RecyclerView with a 1-based order number, a fixed section title and
 * three amounts from a StudentSummary, each passed through the shared number format from
 * ErrorLogger.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.payments.studentpayments.StudentSummary
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R

import java.util.Locale

class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvDueAmount: TextView = itemView.findViewById(R.id.tv_due_amount)
    private val tvUpcomingAmount: TextView = itemView.findViewById(R.id.tv_upcoming_amount)
    private val tvPaidAmount: TextView = itemView.findViewById(R.id.tv_paid_amount)
    private val tvOrder: TextView = itemView.findViewById(R.id.order)
    private val tvSectionName: TextView = itemView.findViewById(R.id.sectionName)

    fun bindSummary(summary: StudentSummary?) {
        // adapterPosition is 0-based, so the first row shows 1.
        tvOrder.text = (adapterPosition + 1).toString()
        tvSectionName.text = "Overview"
        var numberFormat = ErrorLogger.getNumberFormat()

        // The three assignments run in order inside one try. If formatting throws, for example
        // with a null summary, the exception is only printed, and the fields not yet reached keep
        // whatever text they had.
        try {
            tvDueAmount.text = String.format(Locale.getDefault(), "${numberFormat.format(summary?.totalUnpaid?.toInt())}")
            tvUpcomingAmount.text = String.format(Locale.getDefault(), "${numberFormat.format(summary?.totalFees?.toInt())}")
            tvPaidAmount.text = String.format(Locale.getDefault(), "${numberFormat.format(summary?.totalPaid?.toInt())}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
