/*
 * Shows one filter group's options as check boxes and forwards each toggle, tagged with the
 * group's index, to the listener; the adapter never changes its picks itself. The screen passes
 * the picks in through setSelectedItems, and every bind reads them and isSelectionEnabled anew.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.edut.R

/**
 * Filter options of one group (groupPosition) as check boxes. A row is checked when its id is in
 * the screen's picks; a tap reports the row to the listener, which keeps the picks, while
 * isSelectionEnabled() allows it.
 */
class FilterCheckboxAdapter(
    private val context: Context,
    private val items: List<UserType>,
    private val groupPosition: Int,
    private val multiSelect: Boolean,
    private val listener: FilterSelectionListener,
    private val isSelectionEnabled: () -> Boolean
) : RecyclerView.Adapter<FilterCheckboxAdapter.FilterViewHolder>() {

    /**
     * Keyed by option id; only key lookups are used here.
     */
    private var selectedItems: Map<Int, UserType> = HashMap()

    interface FilterSelectionListener {
        fun onItemChecked(position: Int, groupPosition: Int, isChecked: Boolean)
    }

    /**
     * Keeps the map as given, so later changes by the caller appear on the next bind; the caller
     * must notify the adapter to redraw.
     */
    fun setSelectedItems(selectedItems: HashMap<Int, UserType>) {
        this.selectedItems = selectedItems
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_filter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_checkbox, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        // The listener is removed before isChecked is set, so binding a recycled row does not
        // report a toggle the user never made.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = items[position].name
        holder.checkBox.isChecked = selectedItems.containsKey(items[position].id)
        // Evaluated at bind time, so rows already on screen change only after a rebind.
        holder.checkBox.isEnabled = isSelectionEnabled()
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            listener.onItemChecked(holder.adapterPosition, groupPosition, checked)
        }
    }
}
