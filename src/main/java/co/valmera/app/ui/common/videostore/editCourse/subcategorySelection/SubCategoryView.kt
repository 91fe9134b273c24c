/*
 * Callbacks the presenter uses to give the screen a created subcategory list, the loaded
 * categories (possibly null) or an error message.
 */
package co.valmera.app.ui.common.videostore.editCourse.subcategorySelection

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.base.MvpView

interface SubCategoryView : MvpView {

    fun onSubCategoryCreated(list: ArrayList<NameId>)
    fun onCategoriesLoaded(list: ArrayList<CategoryResponseModel.CategoryResponse>?)
    override fun onError(errorMessage: String)

}
