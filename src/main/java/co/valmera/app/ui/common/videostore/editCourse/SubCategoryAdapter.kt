/*
 * Shows a parent category's sub-categories as capsules, each with a remove icon. The adapter edits
 * its own subCategories list: setSubCategories copies entries in, and tapping an item's remove
 * icon drops that entry, rebinds, then reports parentPosition and the item's bound position to
 * SubCategoryRemoveListener so the owner can update its own data.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R.id as ViewIds
import co.valmera.app.data.model.base.NameId
import co.valmera.edut.R

/**
 * parentPosition is echoed back in every removal callback; canRemove and removeLimit decide
 * whether the remove icon shows.
 */
class SubCategoryAdapter(private val parentPosition: Int, val subCategories: ArrayList<NameId>, private val canRemove: Boolean, private val removeLimit: Int, private val deleteItemListner: SubCategoryRemoveListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindSubCategory(holder as SubCategoryViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSubCategoryViewHolder(parent, viewType)
    }

    fun createSubCategoryViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_capsule_click_to_remove_new, parent, false)
        return SubCategoryViewHolder(view)
    }

    fun bindSubCategory(holder: SubCategoryViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_name).text = subCategories[position].name
        // the remove button is hidden once the list size equals the limit
        if (canRemove) {
            // A bound item means the list has at least one entry, so with the removeLimit of 0
            // that CategoryAdapter passes, the icon shows on every item.
            if (subCategories.size == removeLimit)
                holder.iv_remove.visibility = View.GONE
            else
                holder.iv_remove.visibility = View.VISIBLE
        } else
            holder.iv_remove.visibility = View.GONE
        holder.iv_remove.setOnClickListener {
            // remove(element) drops the first equal entry, and position is the one captured at
            // bind time.
            subCategories.remove(subCategories[position])
            notifyDataSetChanged()
            // The listener gets the index from before the local removal, so the owner removes the
            // same slot from its own list.
            deleteItemListner.onSubCategoryRemoved(it.context, parentPosition, position)
        }
    }

    /**
     * Clears and refills the existing list, so the caller's list is copied, not held.
     */
    fun setSubCategories(receipients: ArrayList<NameId>) {
        subCategories.clear()
        subCategories.addAll(receipients)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return subCategories.size
    }

    inner class SubCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val iv_remove: ImageView = itemView.findViewById(R.id.iv_remove)
    }

    interface SubCategoryRemoveListener {
        fun onSubCategoryRemoved(context: Context, parentPosition: Int, subCategoryPosition: Int)
    }
}
