/*
 * Feeds HomeTabFragment rows of batch names and keeps the matching batches, so a row click can
 * find its batch code by position. A batch code in the arguments opens that batch's page as soon
 * as the fragment is first created. The tab loads lazily on first selection, and the add action
 * goes to the host's batch-code dialog.
 */
package co.valmera.app.ui.student.home.batcheslist

import android.content.Intent
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeTabFragment
import io.reactivex.Observable

/**
 * The student home's batches tab: the batches the student (or the parent's child) is in; a batch
 * opens its page. A batch code handed in (a notification's) opens that batch at the tab named.
 */
class BatchesFragment : HomeTabFragment() {

    /** The student home that hosts the tab: it loads its data again when a batch changes. */
    interface Listener {
        fun refreshData()
    }

    private val batches = ArrayList<BatchesListingModel.BatchNew>()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val batchCode = arguments?.getString(KEY_BATCH_CODE)
        // Runs only on first creation, so recreating the fragment, for example after a rotation,
        // does not open the batch page again.
        if (savedInstanceState == null && !batchCode.isNullOrEmpty()) openBatch(batchCode, arguments?.getString(KEY_TAB))
    }

    /**
     * A parent asks for the selected child's batches; a student sends null for the child.
     */
    override fun rows(): Observable<List<String>> = dataManager().getBatchesListing(dataManager().accessToken, 50, 0, null, null,
            if (dataManager().userType == co.valmera.app.utils.AppConstants.UserRole.PARENT.value) dataManager().selectedChildId else null, 0)
            .map { model ->
                batches.clear()
                batches.addAll(model.data?.batchList.orEmpty())
                // A batch with no name shows an empty row.
                batches.map { it.name ?: "" }
            }

    /**
     * The row position indexes batches, which holds the same order as the rows; the tab extra is
     * null, so the batch page opens at its first tab.
     */
    override fun onRowClick(position: Int) = openBatch(batches[position].batchCode, null)

    private fun openBatch(batchCode: String?, tab: String?) {
        startActivity(Intent(context, StudentBatchDetailsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", batchCode).putExtra("param_open_tab", tab))
    }

    fun onTabSelected() {
        // Loads only the first time the tab is selected while the fragment is attached.
        if (!isDataLoaded && isAdded) loadData()
    }

    /** The home's add button: the student joins a batch by its code. */
    fun onAddClicked() {
        (activity as? StudentHomeActivity)?.showBatchCodeDialog("")
    }

    companion object {
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_TAB = "EXTRA_TAB"

        @JvmStatic
        fun newInstance(batchCode: String?, tabScreen: String?) = BatchesFragment().apply {
            arguments = android.os.Bundle().apply {
                putString(KEY_BATCH_CODE, batchCode)
                putString(KEY_TAB, tabScreen)
            }
        }
    }
}
