/*
 * Shows each Selectable as a check box and keeps the tick state in the items themselves, so a
 * rebound row shows what was last chosen. A click copies the box's state into its item and reports
 * it to the listener. When multiple is off, ticking an item first unticks every other ticked item,
 * reporting each as changed and removed and redrawing its row; only then is the clicked item
 * reported.
 */
package co.valmera.app.ui.common.utils.multiitemselector

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R

/**
 * A list of items, each with a check box; ticks and unticks go to the listener. Without multiple,
 * a tick unticks the item ticked before.
 */
class SelectMultiItemAdapter(private val items: ArrayList<out Selectable>) :
    RecyclerView.Adapter<SelectMultiItemAdapter.ItemViewHolder>() {

    /**
     * Optional; while null, ticks still change the items but nothing is reported.
     */
    var listener: OnItemSelectListener? = null
    var multiple = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_option, parent, false) as CheckBox)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.checkBox.text = item.itemName
        holder.checkBox.isChecked = item.isSelected
        // The listener is set again on each bind, so it always acts on the item now shown in that
        // row.
        holder.checkBox.setOnClickListener {
            item.isSelected = holder.checkBox.isChecked
            // Identity (!==) is used, so an item that is equal to the clicked one but is a
            // different object is still unticked.
            if (!multiple && item.isSelected) items.forEachIndexed { index, other ->
                if (other !== item && other.isSelected) {
                    other.isSelected = false
                    listener?.onItemStateChanged(other, false)
                    listener?.onItemRemoved(other)
                    // Redraws the unticked row, whose box would otherwise still show a tick.
                    notifyItemChanged(index)
                }
            }
            // The clicked item is reported last, after every item unticked for it.
            listener?.onItemStateChanged(item, item.isSelected)
            if (item.isSelected) listener?.onItemAdded(item) else listener?.onItemRemoved(item)
        }
    }

    class ItemViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    interface OnItemSelectListener {
        fun onItemStateChanged(item: Selectable, flag: Boolean)
        fun onItemAdded(item: Selectable)
        fun onItemRemoved(item: Selectable)
    }
}
