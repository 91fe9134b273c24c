package co.valmera.app.ui.common.home

import android.os.Bundle
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.ui.tutor.home.HomeTabFragment
import io.reactivex.Observable

/**
 * A home's first tab: the user and their org (the org's cards, which the tab's query asks the
 * content server for, are not built here).
 */
class HomeFragment : HomeTabFragment() {

    override fun rows(): Observable<List<String>> = Observable.fromCallable {
        val dataManager = dataManager()
        listOfNotNull(dataManager.userName, getString(co.valmera.edut.R.string.app_name))
    }

    companion object {
        private const val KEY_QUERY = "EXTRA_QUERY"
        private const val KEY_FIXED = "EXTRA_FIXED"
        private const val KEY_IS_STORE = "EXTRA_IS_STORE"

        /** The same creator under the name the tutor home calls. */
        @JvmField
        val factory = this

        fun create(query: String?, fixedModel: FixedModel?, isStore: Boolean) = newInstance(query, fixedModel, isStore)

        fun newInstance(query: String?, fixedModel: FixedModel?, isStore: Boolean) = HomeFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_QUERY, query)
                putSerializable(KEY_FIXED, fixedModel)
                putBoolean(KEY_IS_STORE, isStore)
            }
        }
    }
}
