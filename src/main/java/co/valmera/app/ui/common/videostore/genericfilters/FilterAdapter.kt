/*
 * Shows one header row per filter group, each with a nested option list run by a
 * FilterOptionsAdapter. The nested adapters report option taps and range moves back here, and this
 * adapter writes them into its FilterItem entries, so those entries hold the selection state. A
 * selection change rebinds its row, which builds a fresh nested adapter from the updated
 * selectedIds. "SEE ALL" and clear taps go to the FilterHeaderListener.
 */
package co.valmera.app.ui.common.videostore.genericfilters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.utils.AppConstants.SelectionType
import co.valmera.edut.R
import kotlinx.android.synthetic.main.item_filter_header.view.*

class FilterAdapter(private val listener: FilterHeaderListener) : RecyclerView.Adapter<FilterAdapter.FilterHeaderViewHolder>(),
    FilterOptionsAdapter.FilterOptionsListener {

    // The adapter's own list. Only setFilters replaces its contents.
    private val data: ArrayList<FilterItem> = ArrayList()

    // The list itself is copied, but the FilterItem objects are the caller's. Selection edits made
    // below therefore change the caller's items too.
    fun setFilters(data: ArrayList<FilterItem>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHeaderViewHolder {
        return FilterHeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filter_header, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FilterHeaderViewHolder, position: Int) {
        bindFilter(holder, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private fun bindFilter(holder: FilterHeaderViewHolder, position: Int) {
        val filter = data[position]
        holder.titleView.text = filter.name
        holder.rightOptionView.text = "SEE ALL"
        // "SEE ALL" only when there are more options than the ones shown inline
        holder.rightOptionView.visibility =
            if (filter.count > (filter.list?.size ?: 0)) View.VISIBLE else View.GONE
        holder.rightOptionView.setOnClickListener {
            listener.onSeeAllClicked(position, filter)
        }
        // Keeps the inner option list out of nested scrolling with the outer list.
        ViewCompat.setNestedScrollingEnabled(holder.filtersRecyclerView, false)
        holder.belowOptionView.setOnClickListener {
            listener.onClearClicked()
        }
        val filterList = filter.list
        // With a null list, the nested RecyclerView is not touched.
        if(filterList != null) {
            // Matches exactly, so "Radio" or any unknown type falls back to CHECK.
            val selectionType = when (filter.type) {
                "check" -> SelectionType.CHECK
                "radio" -> SelectionType.RADIO
                "range" -> SelectionType.RANGE
                else -> SelectionType.CHECK
            }
            // The group's position goes to the option adapter, so its callbacks can name which
            // FilterItem to update.
            val filterOptionsAdapter = FilterOptionsAdapter(position, true, selectionType, filterList,  this)
            // Seeds the nested adapter with the group's current selection and range bounds.
            filterOptionsAdapter.setSelectedIds(filter.selectedIds)
            filterOptionsAdapter.setMin(filter.min)
            filterOptionsAdapter.setMax(filter.max)
            holder.filtersRecyclerView.apply {
                layoutManager = LinearLayoutManager(holder.itemView.context)
                adapter = filterOptionsAdapter
            }
        }
    }

    // Caches the header, the two option texts and the nested list from item_filter_header.
    inner class FilterHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.tv_header
        val rightOptionView: TextView = itemView.tv_option_header_right
        val belowOptionView: TextView = itemView.tv_option_header_below
        val filtersRecyclerView: RecyclerView = itemView.rv_filters
    }

    // Lets the host open the full option list for a group, or clear filters. The clear callback
    // carries no position.
    interface FilterHeaderListener {
        fun onSeeAllClicked(position: Int, genericFilter: FilterItem)
        fun onClearClicked()
    }

    // Radio keeps at most one selected id; every other type except range adds or removes one id.
    override fun onSelectionChanged(position: Int, selectedItem: NameId, isSelected : Boolean) {
        // Radio ignores isSelected. With {3} selected, tapping id 5 leaves only {5}.
        if(this.data[position].type.equals("radio", true)) {
            this.data[position].selectedIds.clear()
            this.data[position].selectedIds[selectedItem.id] = selectedItem
        } else if(!this.data[position].type.equals("range", true)) {
            if(isSelected) {
                this.data[position].selectedIds[selectedItem.id] = selectedItem
            } else {
                this.data[position].selectedIds.remove(selectedItem.id)
            }
        }
        // Rebinding the row creates a new option adapter from the updated selectedIds.
        this.notifyItemChanged(position)
    }

    // Only range groups store these values, and the row is not rebound. The next bind passes min
    // and max to the option adapter, while selectedMin and selectedMax are only kept on the item.
    override fun onRangeChanged(position: Int, min: Int, max: Int, selectedMin: Int, selectedMax: Int) {
        if(this.data[position].type.equals("range", true)) {
            this.data[position].apply {
                this.min = min
                this.max = max
                this.selectedMin = selectedMin
                this.selectedMax = selectedMax
            }
        }
    }
}
