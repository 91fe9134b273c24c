/*
 * Gson reads "data" and then "categories" into the nested lists, and both are null when absent.
 * Each Category's fields are matched by property name, with id 0 when missing.
 */
package co.valmera.app.data.model.videostore.categories

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/** A store category's sub-categories, each opening its deeplink. */
class GetCategoryResponseModel {
    @SerializedName("data")
    val categoryList: CategoryList? = null

    class CategoryList {
        @SerializedName("categories")
        val categoryList: ArrayList<Category>? = null
    }

    class Category {
        val id: Int = 0
        val name: String? = null
        val deeplink: DeeplinkModel? = null
    }
}
