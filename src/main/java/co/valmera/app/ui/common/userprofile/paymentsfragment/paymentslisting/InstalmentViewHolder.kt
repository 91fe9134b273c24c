/*
 * Binds one fee instalment row: the name, the amount prefixed with the rupee string, the
 * visibility of the inactive label and the pay-via layout, and a status block chosen by the pos
 * given at construction. The whole adapter shares one pos, so every row in a list gets the same
 * status text, label, tint and date source. formatDate turns the transaction's raw date into
 * display text, or into an empty string when it cannot.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

class InstalmentViewHolder(
    itemView: View, private val pos: Int,
    val listener: InstalmentsAdapter.OnInstalmentClickListener?
) : RecyclerView.ViewHolder(itemView) {

    fun bind(feeTransaction: FeeTransaction) {
        // The click hands the bound FeeTransaction to the listener captured when the holder was
        // created; with a null listener the click does nothing.
        itemView.setOnClickListener { listener?.onInstalmentClick(feeTransaction) }
        val tvInstallmentName = itemView.findViewById(R.id.tv_installment_name) as TextView
        val tvAmount = itemView.findViewById(R.id.tv_amount) as TextView
        val tvDateLabel = itemView.findViewById(R.id.tv_date_label) as TextView
        val tvAmountDate = itemView.findViewById(R.id.tv_amount_date) as TextView
        val tvInstalmentStatus = itemView.findViewById(R.id.tv_instalment_status) as TextView
        val payViaEzCredLayout = itemView.findViewById(R.id.llPayViaEzCredAvailable) as LinearLayout
        val tvInactiveLabel = itemView.findViewById<TextView>(R.id.tv_inactive_label)
        tvInstallmentName.text = feeTransaction.transactionName
        val rupeeText = "${itemView.context.getString(R.string.rupee_symbol)} ${feeTransaction.discountedAmount}"
        tvAmount.text = rupeeText

        // Only a value equal to YES hides the inactive label; any other value, null included,
        // shows it.
        if (feeTransaction.isActive == AppConstants.YesNo.YES.value)
            tvInactiveLabel.visibility = View.GONE
        else
            tvInactiveLabel.visibility = View.VISIBLE

        if (feeTransaction.ezEMIActive == AppConstants.YesNo.YES.value)
            payViaEzCredLayout.visibility = View.VISIBLE
        else
            payViaEzCredLayout.visibility = View.GONE

        // pos 1 and 2 show the due date, and pos 3 shows the receipt date. Any other pos matches
        // no branch, so the label, status text, tint and date keep their previous content.
        when (pos) {
            1 -> {
                tvDateLabel.text = "Due Date"
                tvInstalmentStatus.text = "UNPAID"
                tvInstalmentStatus.background.let {
                    ImageUtils2.setTint(tvInstalmentStatus.background, Color.parseColor("#FF4058"))
                }
                tvAmountDate.text = formatDate(itemView.context, feeTransaction.dueDate)
            }
            2 -> {
                tvDateLabel.text = "Due Date"
                tvInstalmentStatus.text = "UPCOMING"
                ImageUtils2.setTint(tvInstalmentStatus.background, Color.parseColor("#F5A623"))
                tvAmountDate.text = formatDate(itemView.context, feeTransaction.dueDate)
            }
            3 -> {
                tvDateLabel.text = "Receipt Date"
                tvInstalmentStatus.text = "PAID"
                ImageUtils2.setTint(tvInstalmentStatus.background, Color.parseColor("#34C176"))
                tvAmountDate.text = formatDate(itemView.context, feeTransaction.receiptDate)
            }
        }
    }

    /**
     * Converts from the pattern in date_format_Z_gmt to day, short month and four-digit year. A
     * null date or a null conversion result yields an empty string.
     */
    private fun formatDate(context: Context, date:String?):String {
        var returnValue = ""
        date?.let {
            val rxOutputDate: String? = DateUtils.convertDate(it, context.getString(R.string.date_format_Z_gmt), "dd MMM yyyy")
            rxOutputDate?.let {
                returnValue = it
            }
        }
        return returnValue
    }
}
