package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.leaderboard.Leaderboard
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.Schedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

/**
 * Loads a test's leaderboard page by page (of one batch, or of the batches the filter picked) and
 * keeps the ranks loaded, from which the share text is made.
 */
class LeaderboardPresenterImpl<V : LeaderboardView>(
    dataManager: DataManager,
    schedulerProvider: Schedulers.SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), LeaderboardPresenter<V> {

    private var loading = false
    private var morePages = true
    private val ranks = ArrayList<Leaderboard>()

    override fun isLoading() = loading

    override fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    override fun hasMorePages() = morePages

    /** A limit above 0 asks for that many ranks and no more pages; otherwise pages of PAGE_SIZE. */
    override fun fetchLeaderboard(fromStart: Boolean, testId: Int, batchTestId: Int, batchId: HashSet<Int>, limit: Int) {
        val offset = if (fromStart) 0 else ranks.size
        val pageSize = if (limit > 0) limit else PAGE_SIZE
        loading = true
        mvpView?.showRefreshing()
        compositeDisposable.add(dataManager.getLeaderboard(dataManager.accessToken, testId, batchTestId.takeIf { it != -1 },
                batchId.sorted().joinToString(",").ifEmpty { null }, pageSize, offset)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    val view = mvpView ?: return@subscribe
                    view.hideRefreshing()
                    val page = response.stats?.leaderboardList ?: ArrayList()
                    if (fromStart) ranks.clear()
                    ranks.addAll(page)
                    morePages = limit <= 0 && page.size == pageSize
                    view.showBatches(response.stats?.batches ?: ArrayList())
                    view.showLeaderboard(fromStart, page)
                }, {
                    loading = false
                    mvpView?.hideRefreshing()
                    handleError(it as? RetrofitException, Bundle(), API_LEADERBOARD)
                }))
    }

    /** The top five ranks loaded, one a line, e.g. "#1 Asha - 9.50 marks"; null when none is loaded. */
    override fun getShareText(): String? {
        val shown = ranks.filter { it.rank != -1 }.take(5)
        if (shown.isEmpty()) return null
        return "Leaderboard\n" + shown.joinToString("\n") {
            "#${it.rank} ${it.name.orEmpty()}" + (it.scoredMarks?.let { marks -> String.format(Locale.US, " - %.2f marks", marks) } ?: "")
        }
    }

    companion object {
        const val PAGE_SIZE = 20
        const val API_LEADERBOARD = "API_LEADERBOARD"
    }
}
