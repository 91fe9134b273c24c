/*
 * Shows a list of status filters as single-choice radio buttons in a RecyclerView and reports the
 * chosen index. The selection lives only in selectedPosition: a tap calls setSelectedPosition,
 * which informs the FilterSelectionListener and then rebinds every row so that just the matching
 * row is checked.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.homework.StatusFilterModel
import co.valmera.edut.R

class HomeworkFilterAdapter(private val dataList: ArrayList<StatusFilterModel>, val fragmentInteraction: FilterSelectionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, so the first filter shows as checked before any tap.
     */
    private var selectedPosition = 0

    /**
     * Null only for an empty list; otherwise reads the entry at selectedPosition.
     */
    val selectedModel: StatusFilterModel?
        get() = if(dataList.isNotEmpty())  dataList[selectedPosition] else null

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * The listener is told even when the index is unchanged, e.g. tapping the already-checked row
     * 2 reports 2 again.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        this.fragmentInteraction.onFilterSelected(selectedPosition)
        // Rebinding all rows clears the previously checked button, since each bind recomputes
        // isChecked.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItemViewHolder(holder as FilterViewHolder, i)
    }

    interface FilterSelectionListener {
        fun onFilterSelected(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(viewGroup, i)
    }

    fun createItemViewHolder(parent: ViewGroup, SectionListDataHolder: Int): FilterViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_radio, parent, false)
        return FilterViewHolder(v)
    }

    fun bindItemViewHolder(holder: FilterViewHolder, SectionListDataHolder: Int) {
        val model = dataList[SectionListDataHolder]
        holder.radioButton.text = model.value
        holder.radioButton.isChecked = selectedPosition == SectionListDataHolder

        // Reassigned on every bind, so a recycled holder reports the row it currently shows.
        holder.radioButton.setOnClickListener { onRadioItemClicked(this@HomeworkFilterAdapter, SectionListDataHolder, it) }
    }

    private fun onRadioItemClicked(self: HomeworkFilterAdapter, position: Int, view: View) {
        self.setSelectedPosition(position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val radioButton: RadioButton = itemView.findViewById(co.valmera.app.R.id.rb_item)

    }
}
