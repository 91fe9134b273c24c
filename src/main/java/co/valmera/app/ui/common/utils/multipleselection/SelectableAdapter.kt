/*
 * Backs the selection list: it keeps the full data, a filtered copy that the RecyclerView shows,
 * and a map of selected items keyed by item id. Rows read their checked state from the map when
 * bound and write checkbox changes back into it, so selections survive filtering and recycling.
 * filter rebuilds the visible copy by a case-insensitive name match and reports its size to the
 * listener.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R
import java.util.ArrayList
import java.util.HashMap

class SelectableAdapter(private val data: ArrayList<Selectable>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by itemId, so there is one entry per id; the activity reads this map directly through
     * getSelectedMap.
     */
    private val selectedMap: HashMap<String, Selectable> = hashMapOf()
    private val filteredData: ArrayList<Selectable> = arrayListOf()
    private var listener: SelectionCountListener? = null

    init {

        // Seeds the map from items already flagged selected; for duplicate ids the first one wins.
        // filter("") then shows every item, and no count is reported because no listener is set
        // yet.
        data.forEach{
            if(it.isSelected && !selectedMap.containsKey(it.itemId)) selectedMap[it.itemId] = it
        }
        filter("")
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {

        var inflater: LayoutInflater?
        inflater = LayoutInflater.from(parent.context)
        val viewHolder: SelectableViewHolder

        val viewList =
            inflater.inflate(
                R.layout.layout_multiple_selectable_item_with_image,
                parent, false
            )
        viewHolder = SelectableViewHolder(viewList)

        return viewHolder
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun getSelectedMap() = selectedMap
    override fun getItemCount(): Int = filteredData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectableViewHolder, position)
    }

    fun bindItem(holder: SelectableViewHolder, position: Int) {
        holder.bind(
            filteredData[position],
            selectedMap.containsKey(filteredData[position].getItemId()),
            object : ItemSelectionListener {
                override fun onSelectionChanged(item: Selectable, isSelected: Boolean) {
                    if (isSelected) {
                        selectedMap[item.itemId] = item
                    } else {
                        selectedMap.remove(item.itemId)
                    }
                }

            })
    }

    fun addSelectedItems(selectedItems: ArrayList<Selectable>) {
        for (item in selectedItems) {
            selectedMap[item.getItemId()] = item
        }
    }

    fun filter(query: String) {
        // An empty query restores all items; otherwise items are kept whose name contains the
        // query ignoring case, e.g. "BIO" keeps "Biology A".
        if (TextUtils.isEmpty(query)) {
            filteredData.clear()
            filteredData.addAll(data)
        } else {
            filteredData.clear()
            for (item in data) {

                if (item.getItemName().contains(query, ignoreCase = true)) {
                    filteredData.add(item)
                }
            }

        }
        // Reports the number of visible rows, not the size of the selection map.
        listener?.onSelectionCountChanged(filteredData.size)
        notifyDataSetChanged()
    }

    fun setListener(listener: SelectionCountListener) {
        this.listener = listener
    }

    interface SelectionCountListener {
        fun onSelectionCountChanged(count: Int)
    }
}
