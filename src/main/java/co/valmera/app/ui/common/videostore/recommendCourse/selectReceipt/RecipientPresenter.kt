/*
 * Contract for paged recipient fetching with search text and filter parameters, plus a loading
 * flag, a has-more check and filter loading.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface RecipientPresenter<V : MvpView>: MvpPresenter2<V> {
    fun fetchRecipients(isFresh: Boolean, id: Int, s: String, filters: HashMap<String, String>)
    fun isLoading(): Boolean
    fun setLoading(b: Boolean)
    fun loadFilters()
    fun hasMore(): Boolean
}
