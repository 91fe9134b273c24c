/*
 * Both data and its categories list are null when the response omits them.
 */
package co.valmera.app.data.model.videostore.categories

class GetCategoriesModel {
    val data: Data? = null

    class Data {
        val categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null
    }
}
