/*
 * Lists the report reasons as check boxes and keeps the set of checked ids itself. Each toggle
 * updates that set and hands a copy to the listener, so the listener always holds the current
 * choice while the adapter's set stays private.
 */
package co.valmera.app.ui.common.chatV2.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ReportAbuseType
import co.valmera.edut.R

/**
 * The report reasons, each with a check box; every change hands the checked ids to the listener.
 */
class ReportOptionsAdapter(private val options: ArrayList<ReportAbuseType>, private val listener: ReportOptionSelectionListener) :
    RecyclerView.Adapter<ReportOptionsAdapter.OptionViewHolder>() {

    /**
     * Checked ids that persist while rows scroll away; binding reads them to restore each box.
     */
    private val selectedIds = HashSet<Int?>()

    interface ReportOptionSelectionListener {
        fun updateSelectedReportIds(updatedReportIds: HashSet<Int?>)
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_report_option)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_report_option, parent, false))

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        // Cleared first, so setting isChecked on a recycled row does not fire the previous
        // option's listener.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = option.title
        holder.checkBox.isChecked = selectedIds.contains(option.id)
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedIds.add(option.id) else selectedIds.remove(option.id)
            // A fresh copy each time, so later toggles do not change a set the listener has kept.
            listener.updateSelectedReportIds(HashSet(selectedIds))
        }
    }
}
