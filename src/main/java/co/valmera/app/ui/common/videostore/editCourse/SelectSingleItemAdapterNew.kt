/*
 * Binds each Selectable to a plain one-line TextView and highlights it when selection display is
 * on and the item is selected. Taps are reported by item id only; nothing here changes isSelected
 * or notifies a change after a tap.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable

/** A list of items to pick one from; the picked item's id goes to the listener. */
class SelectSingleItemAdapterNew(
    private val context: Context,
    private val items: ArrayList<out Selectable>,
    private val showSelection: Boolean,
    private val listener: SelectionListener
) : RecyclerView.Adapter<SelectSingleItemAdapterNew.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.itemName
        // isActivated is set on every bind, so a recycled row never keeps the previous item's
        // highlight; with showSelection false no row is highlighted.
        holder.text.isActivated = showSelection && item.isSelected
        // The click listener is replaced on each bind, so a recycled row reports the id of the
        // item it now shows.
        holder.text.setOnClickListener { listener.onSelectionChanged(item.itemId) }
    }

    class ItemViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    interface SelectionListener {
        fun onSelectionChanged(selectedId: String?)
    }
}
