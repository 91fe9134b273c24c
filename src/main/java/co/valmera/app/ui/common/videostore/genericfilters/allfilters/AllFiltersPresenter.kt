/*
 * Contract for loading paged, searchable filter options, plus the loading and more-pages state
 * used for scroll paging.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import co.valmera.app.ui.base.MvpPresenter2

interface AllFiltersPresenter<V : AllFiltersView> : MvpPresenter2<V> {
    fun loadFilters(
        isParent: Boolean,
        search: String?,
        typeId: Int?
    )

    fun isLoading(): Boolean
    fun hasMorePages(): Boolean
}
