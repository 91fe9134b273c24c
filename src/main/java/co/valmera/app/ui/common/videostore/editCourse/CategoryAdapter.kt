/*
 * Shows the course's categories in a RecyclerView, one card per category, each with a horizontal
 * list of sub-categories driven by a nested SubCategoryAdapter built anew on every bind. The
 * adapter edits the caller's list in place: adding a placeholder, removing entries, filling a slot
 * through updateCategory and refilling sub-categories through setSubCategories, each followed by a
 * full notifyDataSetChanged. Choosing a category or sub-categories is handed out through
 * CategoryItemListener, and the chosen values come back through updateCategory and
 * setSubCategories. While the read-only flag is set, every edit handler shows a Toast instead of
 * changing data.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R.id as ViewIds
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel.CategoryResponse
import co.valmera.edut.R
import com.google.android.material.button.MaterialButton

/**
 * categories is the very list passed as receipients, not a copy, so every add, remove or refill
 * here also changes the caller's list.
 */
class CategoryAdapter(receipients: ArrayList<CategoryResponseModel.CategoryResponse>, categoryItemListener: CategoryItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SubCategoryAdapter.SubCategoryRemoveListener {
    /**
     * Click handlers read this when tapped, but the add button's visibility reads it only during a
     * bind.
     */
    private var isReadOnly = false
    val categories: ArrayList<CategoryResponse> = receipients
    private val itemListener: CategoryItemListener = categoryItemListener
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createCategoryViewHolder, so the cast always holds.
        bindCategory(holder as CategoryViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCategoryViewHolder(parent, viewType)
    }

    fun createCategoryViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_categories, parent, false)
        return CategoryViewHolder(view)
    }

    fun bindCategory(holder: CategoryViewHolder, position: Int) {
        // Titles are numbered from 1, so position 0 shows "Category 1"; a full rebind after add or
        // remove renumbers them.
        holder.tv_title.text = "Category ${position + 1}"
        //subCategory holders
        val subCategoryAdapter = SubCategoryAdapter(position, arrayListOf(), true, 0, this)
        // The nested adapter starts on its own empty list and copies subCat into it, so its list
        // and the model's are separate; removals reach the model through onSubCategoryRemoved,
        // since this adapter is its listener, with canRemove true and removeLimit 0.
        categories[position].subCat?.run { subCategoryAdapter.setSubCategories(this) }
        val subCategoryMgr = LinearLayoutManager(holder.subCategoryRecycler.context, LinearLayoutManager.HORIZONTAL, false)
        holder.subCategoryRecycler.layoutManager = subCategoryMgr
        holder.subCategoryRecycler.adapter = subCategoryAdapter

        //category views
        holder.categoryView.findViewById<ImageView>(ViewIds.iv_remove).visibility = View.GONE
        holder.categoryView.findViewById<TextView>(ViewIds.tv_name).text = categories[position].name
        // Binding marks every shown category as selected in the model itself.
        categories[position].isSelected = true
        holder.categoriesLayout.setOnClickListener {
            if (!isReadOnly)
                // position is captured at bind time; the rebind after any list change refreshes
                // it.
                itemListener.onCategoryEdit(position)
            else
                Toast.makeText(holder.itemView.context, "You can't change categories", Toast.LENGTH_SHORT).show()
        }

        //categories remove
        holder.removeView.visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.removeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0)
        holder.removeView.compoundDrawablePadding = 5
        // Row 0 never shows this control, and the size check below keeps at least one category in
        // the list.
        holder.removeView.setOnClickListener {
            if (!isReadOnly) {
                if (categories.size > 1) {
                    categories.remove(categories[position])
                    // A full rebind moves the add button to the new last row and renumbers the
                    // titles.
                    notifyDataSetChanged()
                } else
                    Toast.makeText(holder.itemView.context, "Must have atleast one category", Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(holder.itemView.context, "You can't change categories", Toast.LENGTH_SHORT).show()

        }

        //add categories
        holder.addCategoriesButton.apply {
            // Shown only on the last row and only while that row's position is below 2, so with
            // three categories (last position 2) it hides and the button cannot grow the list past
            // three.
            visibility = if (isReadOnly || position + 1 != categories.size || position >= 2) View.GONE else View.VISIBLE
            setOnClickListener {
                if (!isReadOnly) {
                    // A blank placeholder with an empty subCat list and id -1; it shows the
                    // empty-category text until updateCategory fills the slot.
                    val category = CategoryResponse()
                    category.subCat = arrayListOf()
                    category.name = ""
                    category.id = -1
                    categories.add(category)
                    notifyDataSetChanged()
                } else
                    Toast.makeText(holder.itemView.context, "You can't change categories", Toast.LENGTH_SHORT).show()
            }
        }

        //subCategories
        holder.emptySubCategoriesText.setOnClickListener {
            if (!isReadOnly) {
                val id = categories[position].id
                val subCategories = categories[position].subCat
                // The listener runs only when both id and subCat are non-null; it gets the model's
                // own subCat list, and a placeholder passes id -1.
                subCategories?.run { id?.let { itemListener.onSubCategoriesRequested(it, position, this) } }
            } else
                Toast.makeText(holder.itemView.context, "You can't change sub-categories", Toast.LENGTH_SHORT).show()
        }

        // Same request as tapping the empty sub-categories text.
        holder.addSubCategoryIcon.setOnClickListener {
            if (!isReadOnly) {
                val id = categories[position].id
                val subCategories = categories[position].subCat
                subCategories?.run { id?.let { itemListener.onSubCategoriesRequested(it, position, this) } }
            } else
                Toast.makeText(holder.itemView.context, "You can't change sub-categories", Toast.LENGTH_SHORT).show()
        }

        if (subCategoryAdapter.subCategories.isNullOrEmpty()) {
            holder.emptySubCategoriesText.visibility = View.VISIBLE
            holder.subCategoryRecycler.visibility = View.GONE
        } else {
            holder.emptySubCategoriesText.visibility = View.GONE
            holder.subCategoryRecycler.visibility = View.VISIBLE
        }
        // an id of -1 marks a newly added category that has not been chosen yet
        if (categories[position].id == -1) {
            holder.categoryView.findViewById<TextView>(ViewIds.tv_name).visibility = View.GONE
            holder.emptyCategoriesText.visibility = View.VISIBLE
        } else {
            holder.categoryView.findViewById<TextView>(ViewIds.tv_name).visibility = View.VISIBLE
            holder.emptyCategoriesText.visibility = View.GONE
        }
    }

    /**
     * Fills a slot only if no category in the list already has that id, and gives it a fresh empty
     * subCat; e.g. with ids [5, -1], choosing id 5 for slot 1 reports the name via
     * showCategoryExists instead, and a null name reports nothing.
     */
    fun updateCategory(myPosition: Int, orignalCategory: CategoryResponse) {
        if (categories.none { it.id == orignalCategory.id }) {
            categories[myPosition].id = orignalCategory.id
            categories[myPosition].name = orignalCategory.name
            categories[myPosition].subCat = arrayListOf()
            notifyDataSetChanged()
        } else
            orignalCategory.name?.run {
                itemListener.showCategoryExists(this)
            }
    }

    /**
     * Refills the slot's existing list in place; if subCat is null nothing changes, but the list
     * is still rebound.
     */
    fun setSubCategories(position: Int, selectedSubCat: java.util.ArrayList<NameId>) {
        categories[position].subCat?.clear()
        categories[position].subCat?.addAll(selectedSubCat)
        notifyDataSetChanged()
    }

    /**
     * Clears and refills the same list object, so the reference the caller passed in stays in use.
     */
    fun setCategories(receipients: ArrayList<CategoryResponse>) {
        categories.clear()
        categories.addAll(receipients)
        notifyDataSetChanged()
    }

    /**
     * Does not rebind, so rows already shown keep their add-button visibility until the next bind.
     */
    fun setReadOnly(readOnly: Boolean) {
        isReadOnly = readOnly
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryView = itemView.findViewById<View>(ViewIds.tv_category)
        val tv_title: TextView = itemView.findViewById(ViewIds.tv_title_category)
        val removeView: TextView = itemView.findViewById(ViewIds.tv_remove)
        val categoriesLayout: RelativeLayout = itemView.findViewById(ViewIds.ll_categories)
        val subCategoryRecycler: RecyclerView = itemView.findViewById(ViewIds.rv_sub_category)
        val addSubCategoryIcon: ImageView = itemView.findViewById(ViewIds.iv_add_sub_categories)
        /**
         * The view is looked up as a MaterialButton and held as a plain Button.
         */
        val addCategoriesButton: Button = itemView.findViewById<MaterialButton>(ViewIds.btn_add_categories)
        val emptySubCategoriesText: TextView = itemView.findViewById(ViewIds.tv_empty_subcategories)
        val emptyCategoriesText: TextView = itemView.findViewById(ViewIds.tv_empty_categories)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Edit requests go out by parent position, and results come back through updateCategory and
     * setSubCategories.
     */
    interface CategoryItemListener {

        fun onSubCategoriesRequested(categoryId: Int, parentPosition: Int, subCategories: ArrayList<NameId>)
        fun showCategoryExists(name: String)
        fun onCategoryEdit(parentPosition: Int)
    }

    /**
     * Called by the nested adapter after it has removed the entry from its own list;
     * subCategoryPosition indexes that list, which mirrors subCat, so removeAt drops the same
     * entry from the model.
     */
    override fun onSubCategoryRemoved(context: Context, parentPosition: Int, subCategoryPosition: Int) {
        if (!isReadOnly) {
            val info = categories[parentPosition]
            info.subCat?.removeAt(subCategoryPosition)
            notifyDataSetChanged()
        } else
            Toast.makeText(context, "You can't change sub-categories", Toast.LENGTH_SHORT).show()

    }
}
