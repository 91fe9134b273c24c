/*
 * Keeps the full list in categories and the rows on screen in shownCategories. setCategories
 * replaces the full list and resets the shown rows. The Filter computes matches in
 * performFiltering and swaps them in through publishResults. Both paths end by reporting the shown
 * count to the listener, so a counter stays in step with the listing.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel.Category

/**
 * A category's sub-categories, filtered by name; each filtering reports how many are left, and a
 * tap hands the category on.
 */
class CategoryListingAdapter(
    private val categories: ArrayList<Category>,
    private var shownCategories: ArrayList<Category>,
    private val listener: CategoryListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    interface CategoryListener {
        fun onCategoryClicked(category: Category)
        fun onCountUpdate(count: Int)
    }

    fun setCategories(list: ArrayList<Category>) {
        categories.clear()
        categories.addAll(list)
        // A fresh copy, so filtering and later changes to the full list never share a list with
        // the rows on screen.
        shownCategories = ArrayList(categories)
        notifyDataSetChanged()
        listener.onCountUpdate(shownCategories.size)
    }

    /**
     * simple_list_item_1 has a TextView as its root, which onBindViewHolder casts itemView to.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = shownCategories[position]
        (holder.itemView as TextView).text = category.name
        holder.itemView.setOnClickListener { listener.onCategoryClicked(category) }
    }

    override fun getItemCount() = shownCategories.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint counts as empty and shows every category. Matching is a
            // case-insensitive substring test, and a category with no name never matches a
            // non-empty query. Example: "sci" matches "Science" and "Computer Science".
            val query = constraint?.toString().orEmpty()
            val matched = if (query.isEmpty()) ArrayList(categories)
            else ArrayList(categories.filter { it.name?.contains(query, ignoreCase = true) == true })
            return FilterResults().apply {
                values = matched
                count = matched.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // performFiltering always stores an ArrayList of categories in values, which this
            // unchecked cast depends on.
            shownCategories = results.values as ArrayList<Category>
            notifyDataSetChanged()
            listener.onCountUpdate(shownCategories.size)
        }
    }
}
