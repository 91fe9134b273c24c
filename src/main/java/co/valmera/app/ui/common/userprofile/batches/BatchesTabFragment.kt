/*
 * Fetches batch progress for the profile's user and tab, orders it so the batch code passed at
 * creation comes first, and hands two-line rows to ProfileTabFragment.
 */
package co.valmera.app.ui.common.userprofile.batches

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.common.userprofile.base.ProfileTabFragment
import io.reactivex.Observable

/** The batches tab: the user's batches, each with its progress; the batch it was opened from first. */
class BatchesTabFragment : ProfileTabFragment() {

    /** The host shows or hides its button for this tab. */
    interface BatchesListener {
        fun setFabHidden(hidden: Boolean)
    }

    /** The tutor home's name for it. */
    interface BatchesTabListener {
        fun onProfileVisibilityChanged(hide: Boolean)
    }

    /** The student home's name for it. */
    interface Listener {
        fun setProfileFlag(b: Boolean)
    }

    /**
     * The opened batch goes first, and sortedBy is stable, so batches A, B, C with B opened give
     * B, A, C. Each row reads like "Physics" over "40% done" for a progress of 40.
     */
    override fun rows(): Observable<List<String>> = dataManager().getBatchProgressTabs(dataManager().accessToken, userId, tabCategoryId).map { model ->
        val openedBatchCode = arguments?.getString(EXTRA_OPENED_BATCH_CODE)
        (model.data ?: ArrayList()).sortedBy { if (it.batchCode == openedBatchCode) 0 else 1 }
                .map { "${it.name}\n${it.progress}% done" }
    }

    /** The host's button on this tab: the list is loaded again. */
    fun onFabClicked() {
        // Starts a fresh request; the new rows replace the cached ones when they arrive.
        loadData()
    }

    companion object {
        const val EXTRA_OPENED_BATCH_CODE = "EXTRA_OPENED_BATCH_CODE"

        /**
         * The opened batch code is added to the bundle that withArgs made.
         */
        fun newInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?, openedBatchCode: String? = null): BatchesTabFragment =
                withArgs(BatchesTabFragment(), metaData, tab).apply { arguments?.putString(EXTRA_OPENED_BATCH_CODE, openedBatchCode) }

        /** A tab of a kind the app does not know: listed as the batches tab lists its rows. */
        fun newFallbackInstance(metaData: MetaData?, tab: TabsResponseModel.Tab?): BatchesTabFragment = newInstance(metaData, tab)
    }
}
