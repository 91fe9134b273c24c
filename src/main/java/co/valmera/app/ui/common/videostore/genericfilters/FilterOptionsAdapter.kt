/*
 * The adapter holds its own copy of the choice state (selectedIds, min, max), which the owner
 * pushes in through the setters, and decides per row whether it is a range or a plain option by
 * parsing the row's name. Check and radio taps go straight to the listener. A range tap also
 * updates min and max here and redraws every row, so only one range row stays checked.
 */
package co.valmera.app.ui.common.videostore.genericfilters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.utils.AppConstants.SelectionType
import co.valmera.edut.R

/**
 * The options of one filter (the filter at position in the sheet, -1 on the all-options screen).
 * inline is true under a filter's header in the sheet. Check and radio options show as checked
 * when their id is selected; a range option is named "min,max" and is checked when it is the
 * chosen range. Taps are reported to the listener, which keeps the selection.
 */
class FilterOptionsAdapter(
    private val position: Int,
    private val inline: Boolean,
    private val selectionType: SelectionType,
    private val options: ArrayList<NameId>,
    private val listener: FilterOptionsListener
) : RecyclerView.Adapter<FilterOptionsAdapter.OptionViewHolder>() {

    /**
     * Starts empty; setSelectedIds swaps in the caller's map, which this adapter only reads.
     */
    private var selectedIds: HashMap<Int, NameId> = HashMap()
    private var min = 0
    private var max = 0

    fun setSelectedIds(selectedIds: HashMap<Int, NameId>) {
        this.selectedIds = selectedIds
        notifyDataSetChanged()
    }

    fun setMin(min: Int) {
        // Unlike setSelectedIds, setMin and setMax do not redraw, so a new range shows only after
        // the rows are bound again.
        this.min = min
    }

    fun setMax(max: Int) {
        this.max = max
    }

    /** A refresh replaces the options; otherwise the page is appended. */
    fun updateOptions(isRefresh: Boolean, list: ArrayList<NameId>) {
        // options is the list passed to the constructor, so clearing and adding here also change
        // the caller's list.
        if (isRefresh) options.clear()
        options.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false)
    )

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: OptionViewHolder, index: Int) {
        val option = options[index]
        // A range row needs a name that splits into exactly two integers: "100, 500" gives [100,
        // 500]. "100-500" parses to nothing, giving an empty list, so that row falls back to id
        // matching.
        val range = if (selectionType == SelectionType.RANGE) option.name?.split(",")?.mapNotNull { it.trim().toIntOrNull() } else null
        holder.checkBox.text = option.name
        holder.checkBox.isChecked = if (range != null && range.size == 2) min == range[0] && max == range[1] else selectedIds.containsKey(option.id)
        holder.checkBox.setOnClickListener {
            if (range != null && range.size == 2) {
                // The checkbox has already toggled when the click arrives, so isChecked is the new
                // state: checking "100,500" sets min 100 and max 500, and unchecking sets both to
                // 0.
                min = if (holder.checkBox.isChecked) range[0] else 0
                max = if (holder.checkBox.isChecked) range[1] else 0
                // The same pair is passed as both the range and the selected range. The full
                // redraw unchecks whichever range row was checked before.
                listener.onRangeChanged(position, min, max, min, max)
                notifyDataSetChanged()
            } else {
                // selectedIds is not changed here, so a later rebind shows this tap only if the
                // listener records it in the map this adapter holds.
                listener.onSelectionChanged(position, option, holder.checkBox.isChecked)
            }
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_option)
    }

    interface FilterOptionsListener {
        fun onSelectionChanged(position: Int, selectedItem: NameId, isSelected: Boolean)
        /**
         * This adapter always passes min and max equal to selectedMin and selectedMax.
         */
        fun onRangeChanged(position: Int, min: Int, max: Int, selectedMin: Int, selectedMax: Int)
    }
}
