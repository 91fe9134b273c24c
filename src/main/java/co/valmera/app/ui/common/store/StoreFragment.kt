/*
 * Supplies the store tab's rows to its HomeTabFragment base as category names. It keeps the
 * fetched categories so that a row's position maps back to its category.
 */
package co.valmera.app.ui.common.store

import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.ui.tutor.home.HomeTabFragment
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity
import io.reactivex.Observable

/** A home's store tab: the store's categories; a category opens its courses. */
class StoreFragment : HomeTabFragment() {

    private val categories = ArrayList<CategoryResponseModel.CategoryResponse>()

    override fun rows(): Observable<List<String>> = dataManager().getCategories(dataManager().accessToken, null as String?)
            .map { model ->
                categories.clear()
                // The categories are replaced on every load, in the same order as the names, so
                // positions line up.
                categories.addAll(model.data?.categories.orEmpty())
                // A category with no name shows as an empty row.
                categories.map { it.name ?: "" }
            }

    override fun onRowClick(position: Int) {
        // A category with no id is opened with -1.
        startActivity(Intent(context, CategoryListingActivity::class.java).putExtra("PARAM_ONE", categories[position].id ?: -1))
    }

    companion object {
        private const val KEY_QUERY = "EXTRA_QUERY"
        private const val KEY_TAB_ID = "EXTRA_TAB_ID"
        private const val KEY_IS_HOME = "EXTRA_IS_HOME"

        /** The same creator under the name the tutor home calls. */
        @JvmField
        val factory = this

        fun newInstance(query: String?, tabId: String?, isHome: Boolean) = StoreFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_QUERY, query)
                putString(KEY_TAB_ID, tabId)
                putBoolean(KEY_IS_HOME, isHome)
            }
        }

        /**
         * This variant stores no tab id.
         */
        fun newInstance(query: String?, isHome: Boolean) = newInstance(query, null, isHome)
    }
}
