/*
 * Presenter operations the subcategory screen calls: load one category's subcategories, and create
 * a named subcategory under it.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface SubCategoryContract<V : MvpView> : MvpPresenter2<V> {

    fun loadCategories(categoryId: Int)

    fun createSubCategory(categoryId: Int, name: String)


}
