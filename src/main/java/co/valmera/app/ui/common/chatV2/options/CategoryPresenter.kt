package co.valmera.app.ui.common.chatV2.options

import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.ui.base.MvpPresenter2

/**
 * Presenter contract: fetch one category level, top-level by default, and save a chosen set.
 */
interface CategoryPresenter<V : CategoryView?> : MvpPresenter2<V?> {
    fun fetchCategories(selectedCategories: HashSet<Category> = HashSet<Category>(0))

    fun saveCategories(selectedItems: HashSet<Category>)
}
