/*
 * Renders EMI schemes as an expandable list. setData replaces the backing list and redraws every
 * row. onBindViewHolder fills each row from its scheme and shows the bottom details only for the
 * row at selectedPosition. A row click updates selectedPosition and rebinds all rows, so at most
 * one row is open at a time.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ViewIds
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import co.valmera.edut.R

class SchemesAdapter : RecyclerView.Adapter<SchemesAdapter.SchemeViewHolder>() {

    private val data = ArrayList<EzCreditScheme>()
    /**
     * Index of the expanded row: 0 opens the first row by default and -1 means none is open.
     * setData does not reset it.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchemeViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_ezcredit_scheme, parent, false)
        return SchemeViewHolder(view)
    }

    override fun onBindViewHolder(holder: SchemeViewHolder, position: Int) {
        holder.bind(data[position])
        if (selectedPosition == position) {
            holder.bottomLayout.visibility = View.VISIBLE
            // The 180-degree turn flips the expand icon to mark an open row. Both branches set
            // visibility and rotation because recycled holders keep the state of the row they
            // showed before.
            holder.expandIcon.rotation = 180f
        } else {
            holder.bottomLayout.visibility = View.GONE
            holder.expandIcon.rotation = 0f
        }
    }

    fun setData(data: ArrayList<EzCreditScheme>) {
        this.data.clear()
        this.data.addAll(data)
        // The full refresh also reapplies selectedPosition to every new row.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class SchemeViewHolder(val item: View) : RecyclerView.ViewHolder(item) {

        val expandIcon: ImageView = itemView.findViewById(R.id.ivExpandCollapse)
        val bottomLayout: LinearLayout = itemView.findViewById(R.id.llBottom)

        init {
            // Tapping the expanded item collapses it; tapping another item expands that one
            itemView.setOnClickListener {
                // For example, with row 2 open, tapping row 2 sets -1 and tapping row 4 sets 4.
                // The full refresh then collapses the previously open row as well.
                selectedPosition =
                    if (selectedPosition == adapterPosition) -1 else adapterPosition
                notifyDataSetChanged()
            }
        }

        fun bind(scheme: EzCreditScheme) {
            itemView.findViewById<TextView>(ViewIds.Id.tvInstallmentName).text = scheme.name
            itemView.findViewById<TextView>(ViewIds.Id.tvScheme).text = java.lang.String.format("Scheme: %s", scheme.scheme)
            itemView.findViewById<TextView>(ViewIds.Id.tvEffectiveTenure).text = java.lang.String.format("Effective Tenure: %d", scheme.effectiveTenure)
            // Prices read as the rupee symbol, a space, the value and "/-", for example the symbol
            // followed by 1500/-.
            itemView.findViewById<TextView>(ViewIds.Id.tvMinPrice).text = java.lang.String.format("%s %s/-", itemView.context.getString(R.string.rupee_symbol), scheme.minPrice)
            itemView.findViewById<TextView>(ViewIds.Id.tvMaxPrice).text = java.lang.String.format("%s %s/-", itemView.context.getString(R.string.rupee_symbol), scheme.maxPrice)

            itemView.findViewById<TextView>(ViewIds.Id.tvTotalEmi).text = "${scheme.totalEMI}"
            itemView.findViewById<TextView>(ViewIds.Id.tvDownpayment).text = "${scheme.downpayment}"

            // TextUtils.isEmpty treats both null and "" as empty, so a missing fee shows a dash.
            if (!TextUtils.isEmpty(scheme.processingFee)) {
                itemView.findViewById<TextView>(ViewIds.Id.tvProcessingFee).text = scheme.processingFee
            } else {
                itemView.findViewById<TextView>(ViewIds.Id.tvProcessingFee).text = "-"
            }

            itemView.findViewById<TextView>(ViewIds.Id.tvSubventionCharges).text = "${scheme.subventionCharges}"
        }
    }

}
