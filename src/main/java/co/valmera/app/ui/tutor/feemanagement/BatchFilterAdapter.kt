/*
 * Lists batches with checkboxes for a filter, showing at most five rows until toggleSeeAll expands
 * the list. Selection lives in selectedBatchIds, apart from the BatchList objects; only
 * setSelection also writes the state into each item and reorders the list so selected batches come
 * first. Each change through a checkbox, the name, selectAll, clearSelection or setSelection ends
 * in updateSelectAllState. That call tells the listener whether every listed batch is selected and
 * how many ids the set holds.
 */
package co.valmera.app.ui.tutor.feemanagement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.edut.R
import java.util.Locale

class BatchFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: BatchFilterListener? = null
    private var isExpanded = false
    private var batchItems: MutableList<BatchList> = mutableListOf()
    private var selectedBatchIds = hashSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBatchViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return when {
            // With 8 batches, 5 rows show while collapsed and 8 once expanded; with 3 batches, 3
            // rows show either way.
            batchItems.size > 5 -> if (!isExpanded) 5 else batchItems.size
            else -> batchItems.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindBatch(holder as BatchViewHolder, position)
    }

    fun isExpanded(): Boolean {
        return isExpanded
    }

    fun setBatchList(list: List<BatchList>) {
        batchItems.clear()
        batchItems.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: BatchFilterListener) {
        this.listener = listener
    }

    /**
     * The given ids are added to any already selected; nothing is removed.
     */
    fun setSelection(ids: HashSet<Int>) {
        selectedBatchIds.addAll(ids)

        val itemList = ArrayList<BatchList>()
        itemList.addAll(batchItems)
        itemList.forEach { item ->
            if (selectedBatchIds.contains(item.batchId)) {
                // The selected flag on each item is written only here, so selectAll and
                // clearSelection leave it unchanged.
                item.setIsSelected(true)
            } else {
                item.setIsSelected(false)
            }
        }

        // Because sortBy is stable, the second sort keeps the case-insensitive name order within
        // each group. For example, B (selected), a, C (selected) becomes B, C, a.
        itemList.sortBy { item -> item.name.lowercase(Locale.getDefault()) }
        itemList.sortByDescending { item -> item.isSelected }

        batchItems.clear()
        batchItems.addAll(itemList)

        updateSelectAllState()
        notifyDataSetChanged()
    }

    fun getSelectedItems(): HashSet<Int> {
        return selectedBatchIds
    }

    fun selectAll() {
        batchItems.forEach { item -> selectedBatchIds.add(item.batchId) }
        updateSelectAllState()
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedBatchIds.clear()
        updateSelectAllState()
        notifyDataSetChanged()
    }

    fun createBatchViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_payment_filter_batch_item, parent, false)
        return BatchViewHolder(view)
    }

    fun bindBatch(holder: BatchViewHolder, position: Int) {
        val item = batchItems[position]

        holder.getNameView()?.apply {
            text = item.name
            setOnClickListener {
                // Tapping the name flips the selection based on the checkbox's current state. The
                // checkbox is updated by the rebind that notifyItemChanged schedules, not set
                // directly here.
                if (holder.getCheckBox()?.isChecked?.not() == true) {
                    selectedBatchIds.add(item.batchId)
                } else {
                    selectedBatchIds.remove(item.batchId)
                }
                notifyItemChanged(position)
                updateSelectAllState()
            }
        }

        holder.getCheckBox()?.apply {
            // The listener is removed before isChecked is set, so restoring a recycled row's state
            // does not fire the handler and change the set.
            setOnCheckedChangeListener(null)
            isChecked = selectedBatchIds.contains(item.batchId)
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedBatchIds.add(item.batchId)
                } else {
                    selectedBatchIds.remove(item.batchId)
                }
                notifyItemChanged(position)
                updateSelectAllState()
            }
        }
    }

    class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var nameView: TextView? = itemView.findViewById(R.id.tv_batch_name)
        private var checkBox: CheckBox? = itemView.findViewById(R.id.cb_batch)

        fun getNameView(): TextView? = nameView
        fun getCheckBox(): CheckBox? = checkBox
    }

    fun toggleSeeAll() {
        isExpanded = !isExpanded
        notifyDataSetChanged()
    }

    private fun updateSelectAllState() {
        // Stops at the first batch not in the set and returns true for an empty list. The add and
        // remove calls leave the set as it was, since each only repeats what contains() has
        // already shown.
        val isAllSelected = batchItems.all { item ->
            if (selectedBatchIds.contains(item.batchId)) {
                selectedBatchIds.add(item.batchId)
                return@all true
            } else {
                selectedBatchIds.remove(item.batchId)
                return@all false
            }
        }
        listener?.onSelectAllStateChanged(isAllSelected)
        // The count is the size of the whole set, not a count of listed rows.
        listener?.onSelectedCountChanged(selectedBatchIds.size)
    }

    fun resetSelection() {
        selectedBatchIds.clear()
        updateSelectAllState()
        notifyDataSetChanged()
    }

    /**
     * Both callbacks fire together after every selection change.
     */
    interface BatchFilterListener {
        fun onSelectAllStateChanged(isChecked: Boolean)
        fun onSelectedCountChanged(count: Int)
    }

}
