/*
 * Shows categories as tappable chips and keeps the picked ones in selectedItems. A tap toggles
 * membership, reports the new state through CategoryItemListener, then redraws every row so that
 * text colour and background match the set. The owner replaces rows through setData, and it may
 * rewrite selectedItems directly beforehand, as CategoryBottomSheet does.
 */
package co.valmera.app.ui.common.chatV2.options

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R.id as ViewIds
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

class CategoryAdapter(private val context: Context, private val listener: CategoryItemListener) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Membership, and so each row's highlight, follows the equals and hashCode of Category.
     */
    val selectedItems = HashSet<Category>()
    val dataList = ArrayList<Category>(0)

    interface CategoryItemListener {
        fun onCategoryToggled(category: Category, isChecked: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_options_item, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = dataList[position]
        holder.nameView.text = category.name
        // Selected chips get white text on a filled background, and unselected chips get coloured
        // text on an outline.
        if (selectedItems.contains(category)) {
            ImageUtils2.setTextViewColors(holder.nameView, "#FFFFFF", "#FFFFFF")
            holder.optionsLayout.background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_dark_blue_solid_r4)
        } else {
            ImageUtils2.setTextViewColors(holder.nameView, "#00688F", "#00688F")
            holder.optionsLayout.background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_dark_blue_outline_r4)
        }
        holder.nameView.setOnClickListener {
            if (selectedItems.contains(category)) {
                selectedItems.remove(category)
            } else {
                selectedItems.add(category)
            }
            // Reports the state after the toggle: true when the tap added the item, false when it
            // removed it.
            listener.onCategoryToggled(category, selectedItems.contains(category))
            // Redraws all rows, not just the tapped one.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * A null list is ignored and the previous rows stay on screen.
     */
    fun setData(data: ArrayList<Category>?) {
        if (data != null) {
            dataList.clear()
            dataList.addAll(data)
            notifyDataSetChanged()
        }
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.tvName)
        val optionsLayout: LinearLayout = itemView.findViewById(ViewIds.llOptions)
    }
}
