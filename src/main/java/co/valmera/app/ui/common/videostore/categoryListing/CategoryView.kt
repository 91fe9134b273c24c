/*
 * A view contract that adds one callback, receiving the loaded and possibly null category list.
 */
package co.valmera.app.ui.common.videostore.categoryListing

import co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel
import co.valmera.app.ui.base.MvpView

/** The store's category listing: a category's sub-categories. */
interface CategoryView : MvpView {
    fun onCategoriesLoaded(categoryList: GetCategoryResponseModel.CategoryList?)
}
