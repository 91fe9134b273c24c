package co.valmera.app.ui.common.leaderboard

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.leaderboard.Leaderboard
import co.valmera.app.ui.base.MvpView

interface LeaderboardView : MvpView {

    /** The batches the test was given to, for the batch filter. */
    fun showBatches(batches: ArrayList<NameId>)

    /** A page of ranks; fromStart replaces the rows shown. */
    fun showLeaderboard(fromStart: Boolean, items: ArrayList<Leaderboard>)

    fun showEmptyState()
}
