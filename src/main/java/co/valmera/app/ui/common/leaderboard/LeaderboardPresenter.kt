/*
 * Defines the paging, loading-state and share-text operations the leaderboard fragment needs from
 * its presenter. The batch id set filters each fetch.
 */
package co.valmera.app.ui.common.leaderboard

import co.valmera.app.ui.base.MvpPresenter2
import co.valmera.app.ui.base.MvpView

interface LeaderboardPresenter<V : MvpView> : MvpPresenter2<V> {
    fun isLoading(): Boolean

    fun hasMorePages(): Boolean

    fun fetchLeaderboard(
        fromStart: Boolean,
        testId: Int,
        batchTestId: Int,
        batchId: HashSet<Int>,
        limit: Int
    )

    fun setLoading(isLoading: Boolean)

    fun getShareText(): String?
}
