/*
 * Shows a checkable list of batches and keeps the chosen batch ids in a set that lives apart from
 * the row objects, so a selection survives setData and rebinding. Every change goes through
 * notifySelectionChanged. It tells the listener whether each listed batch is selected and how many
 * ids the set holds. The listener must be set with setInteraction before any selecting, or those
 * reports go nowhere.
 */
package co.valmera.app.ui.common.leaderboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.edut.R

class BatchFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val batches: MutableList<NameId> = mutableListOf()
    /**
     * Keyed by NameId.id, so two batches with the same id share one checked state.
     */
    private val selectedIds = HashSet<Int>()
    private var listener: BatchFilterListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BatchViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun setData(data: List<NameId>) {
        batches.clear()
        batches.addAll(data)
        notifyDataSetChanged()
    }


    fun setInteraction(interaction: BatchFilterListener) {
        listener = interaction
    }


    /**
     * Adds the given ids to the current selection rather than replacing it. It then sets each
     * batch's own selected flag to match the set, reports, and redraws every row.
     */
    fun selectBatches(selectedBatches: HashSet<Int>) {
        selectedIds.addAll(selectedBatches)
        val list: MutableList<NameId> = mutableListOf()
        list.addAll(batches)
        for (b in list) {
            if (selectedIds.contains(b.id)) {
                b.setIsSelected(true)
            } else {
                b.setIsSelected(false)
            }
        }
        batches.clear()
        batches.addAll(list)
        notifySelectionChanged()
        notifyDataSetChanged()
    }

    /**
     * Returns the live set, so a caller that changes it changes the adapter's selection without
     * any listener report.
     */
    fun getSelectedIds(): HashSet<Int> {
        return selectedIds
    }

    fun selectAll() {
        for (b in batches) {
            selectedIds.add(b.id)
        }
        notifySelectionChanged()
        notifyDataSetChanged()
    }

    fun resetSelection() {
        selectedIds.clear()
        notifySelectionChanged()
        notifyDataSetChanged()
    }


    fun createItemViewHolder(parent: ViewGroup, type: Int): BatchViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_payment_filter_batch_item, parent, false)
        return BatchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return batches.size
    }

    /**
     * The row name acts as a second toggle. It reads the checkbox's current state, flips the id in
     * the set, and rebinds only this position so the checkbox catches up.
     */
    fun bindItem(holder: BatchViewHolder, position: Int) {
        val b = batches[position]
        if (holder.batchNameView != null) {
            holder.batchNameView.text = b.name
            holder.batchNameView.setOnClickListener { v: View? ->
                val boxCheck = holder.batchCheckBox
                // With no checkbox in the layout, a name tap can only deselect.
                if (boxCheck != null && !boxCheck.isChecked) {
                    selectedIds.add(b.id)
                } else {
                    selectedIds.remove(b.id)
                }
                notifyItemChanged(position)
                notifySelectionChanged()
            }
        }
        val box = holder.batchCheckBox
        if (box != null) {
            // Cleared first so that setting isChecked on a recycled row does not fire the listener
            // left by that row's earlier batch and change that batch's id.
            box.setOnCheckedChangeListener(null)
            box.isChecked = selectedIds.contains(b.id)
            box.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {
                    selectedIds.add(b.id)
                } else {
                    selectedIds.remove(b.id)
                }
                // Uses the position captured when the row was bound.
                notifyItemChanged(position)
                notifySelectionChanged()
            }
        }
    }

    class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val batchNameView: TextView? = itemView.findViewById(R.id.tv_batch_name)
        val batchCheckBox: CheckBox? = itemView.findViewById(R.id.cb_batch)
    }

    interface BatchFilterListener {
        fun onAllSelectionChanged(allSelected: Boolean)
        fun onSelectionCountChanged(count: Int)
    }

    /**
     * allSelected stays true only if every listed batch id is in the set, so an empty list reports
     * true. Example: batches 1, 2, 3 with {1, 2} selected report false and 2; after selectAll they
     * report true and 3. The count is the set's size, so ids from selectBatches that match no
     * listed batch are counted too.
     */
    private fun notifySelectionChanged() {
        var allSelected = true
        for (batch in batches) {
            if (selectedIds.contains(batch.id)) {
                selectedIds.add(batch.id)
            } else {
                allSelected = false
                selectedIds.remove(batch.id)
            }
        }
        listener?.onAllSelectionChanged(allSelected)

        listener?.onSelectionCountChanged(selectedIds.size)
    }

    /**
     * Has the same effect as resetSelection.
     */
    fun clearSelection() {
        selectedIds.clear()
        notifySelectionChanged()
        notifyDataSetChanged()
    }
}
