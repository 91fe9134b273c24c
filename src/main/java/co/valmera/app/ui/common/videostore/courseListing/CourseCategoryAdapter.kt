/*
 * Shows course categories as cards in a RecyclerView and keeps a set of selected category ids,
 * stored as strings, that persists across rebinding. Each bind colours the card light blue when
 * its id is in the set and white otherwise, and sets a click handler that toggles the id and then
 * tells the registered OnCategoryClickListener. The adapter holds the category list by reference,
 * so replaceCategories refills that same list in place rather than swapping in a new one.
 */
package co.valmera.app.ui.common.videostore.courseListing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.utils.ImageUtils
import co.valmera.edut.R

/**
 * The list may be null; getItemCount then reports zero and bindCategory returns without binding
 * anything.
 */
class CourseCategoryAdapter(private var categories: ArrayList<CategoryResponseModel.CategoryResponse>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var interactionListener: OnCategoryClickListener? = null
    /**
     * Ids are stored as id.toString(), so bindCategory and onCategoryClicked must use the same
     * conversion when they look ids up.
     */
    private val selectedIds = HashSet<String>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCategoryViewHolder(parent, viewType)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindCategory(holder as CategoryViewHolder, position)
    }

    override fun getItemCount(): Int {
        return if (categories == null) {
            0
        } else categories!!.size
    }

    fun setInteractionListener(listener: OnCategoryClickListener) {
        interactionListener = listener
    }

    /**
     * Returns the live set, not a copy, so a caller that adds or removes ids changes what the next
     * bind highlights.
     */
    fun getSelectedIds(): HashSet<String> {
        return selectedIds
    }

    fun getInteractionListener(): OnCategoryClickListener? {
        return interactionListener
    }

    /**
     * Clears and refills the existing list, then redraws every row; if the adapter was built with
     * null, nothing happens and the list stays empty.
     */
    fun replaceCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>) {
        if (this.categories != null) {
            this.categories!!.clear()
            this.categories!!.addAll(categories)
            notifyDataSetChanged()
        }
    }


    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cardView: CardView = itemView.findViewById(R.id.cvCategory)

        val headingView: TextView = itemView.findViewById(R.id.heading)
    }

    fun createCategoryViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false))
    }

    fun bindCategory(holder: CategoryViewHolder, position: Int) {
        val categoryData = categories?.get(position) ?: return
        // Both branches set a colour because holders are recycled; setting it only for selected
        // items would leave a reused card blue.
        if( getSelectedIds()!!.contains(categoryData.id.toString()) )
        {
            holder.cardView.setCardBackgroundColor( ContextCompat.getColor(holder.itemView.getContext(), R.color.lightblue))
        }
        else
        {
            holder.cardView.setCardBackgroundColor( ContextCompat.getColor(holder.itemView.getContext(), R.color.white))
        }
        holder.headingView.text = categoryData.name
        ImageUtils.setTextColor(holder.headingView, "#DE000000","#000000")

        // The lambda captures this position's categoryData at bind time, so a click always refers
        // to the item last bound into this holder.
        holder.itemView.setOnClickListener { onCategoryClicked(this, categoryData, it) }
    }

    // Toggles the category's selection state and notifies the listener
    private fun onCategoryClicked(adapter: CourseCategoryAdapter, categoryData: CategoryResponseModel.CategoryResponse, it: View) {
        if (adapter.getSelectedIds()!!.contains(categoryData.id.toString())) {
            adapter.getSelectedIds()!!.remove(categoryData.id.toString())
        } else {
            adapter.getSelectedIds()!!.add(categoryData.id.toString())
        }
        if (adapter.getInteractionListener() != null) {
            adapter.getInteractionListener()!!.onCategorySelected(categoryData)
        }
    }


    interface OnCategoryClickListener {

        fun onCategorySelected(categoryData: CategoryResponseModel.CategoryResponse)
    }
}
