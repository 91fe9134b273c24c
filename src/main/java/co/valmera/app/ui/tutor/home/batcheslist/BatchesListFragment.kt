/*
 * Builds its own BatchesListPresenter from the application component in onCreate, attaches itself
 * as the view, and detaches in onDestroy. The first time the pager resumes it, it asks for the
 * first page of active batches sorted by createdAt. showBatches fills the batches list, and
 * showRows turns that list into text rows followed by an archived row. Returning from a batch's
 * page or from creating a batch, both started with request code 1011, reloads the list.
 */
package co.valmera.app.ui.tutor.home.batcheslist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import co.valmera.edut.R

/**
 * The tutor home's batches tab: the tutor's active batches (the presenter AllBatchesActivity uses),
 * then a row to the archived ones. A batch code handed in (a notification's) opens that batch's
 * page, at the tab named.
 */
class BatchesListFragment : BaseFragment(), BatchesListMvpView {

    /** The tutor home that hosts the tab: it refreshes its data when a batch changes. */
    interface BatchesListListener {
        fun refreshHomeData()
    }

    private lateinit var presenter: BatchesListPresenter<BatchesListMvpView>
    /**
     * Batches in list order; row positions below its size map to these.
     */
    private val batches = ArrayList<BatchesListingModel.BatchNew>()
    /**
     * Mirrors the presenter's progress calls and is read through isLoading.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_list, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = (ValmeraApplication.context as ValmeraApplication).appComponent
        presenter = BatchesListPresenter(component.dataManager(), component.schedulerProvider(), component.compositeDisposable())
        presenter.onAttach(this)
        val batchCode = arguments?.getString(KEY_BATCH_CODE)
        // Only on a fresh creation, so recreating the fragment, for example on rotation, does not
        // reopen the batch page. A null or empty code opens nothing.
        if (savedInstanceState == null && !batchCode.isNullOrEmpty()) {
            startActivity(Intent(context, BatchDetailsActivity::class.java)
                    .putExtra(BatchDetailsActivity.PARAM_BATCH_CODE, batchCode)
                    .putExtra(BatchDetailsActivity.PARAM_OPEN_TAB, arguments?.getString(KEY_TAB_NAME)))
        }
    }

    override fun setUp(view: View) {
        view.findViewById<ListView>(R.id.lvItems).setOnItemClickListener { _, _, position, _ ->
            if (position < batches.size) {
                // Positions below batches.size are batches: with 3 batches, positions 0 to 2 open
                // those batch pages and position 3, the archived row, opens AllBatchesActivity
                // with 1.
                startActivityForResult(Intent(context, BatchDetailsActivity::class.java)
                        .putExtra(BatchDetailsActivity.PARAM_BATCH_CODE, batches[position].batchCode), 1011)
            } else {
                startActivity(AllBatchesActivity.newIntent(requireContext(), 1))
            }
        }
        // A recreated view redraws from the batches already held instead of fetching again.
        if (isDataLoaded) showRows()
    }

    /** The tab the pager shows (the one resumed) loads the first time. */
    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) loadData()
    }

    override fun loadData() {
        // Marked loaded first, so a failed request is not repeated on resume.
        setDataLoaded(true)
        // A refresh from offset 0, with no search, sorted by createdAt, of type 0, the active
        // batches.
        presenter.fetchBatches(true, "", "createdAt", 0)
    }

    /** Loads the list again when it was loaded once. */
    fun refresh() {
        // Skipped while a request is in flight, so the results of two overlapping requests are not
        // combined.
        if (isDataLoaded && !presenter.isLoading) loadData()
    }

    /** The home's add button: a new batch, listed on return. */
    fun onAddClicked() {
        // Shares request code 1011 with the batch page, so onActivityResult reloads after either
        // one.
        startActivityForResult(Intent(context, CreateBatchActivity::class.java), 1011)
    }

    override fun showBatches(totalBatches: BatchesListingModel.TotalBatchesNew, isRefresh: Boolean) {
        // A refresh replaces the list; any other page is appended to what is already held.
        if (isRefresh) batches.clear()
        batches.addAll(totalBatches.batchList.orEmpty())
        // When the view is gone the data is kept, and setUp draws it later.
        if (view != null) showRows()
    }

    private fun showRows() {
        // A batch named Algebra with 12 students becomes "Algebra\n12 Students". The archived row
        // is always last, even when there are no batches.
        val rows = batches.map { "${it.name}\n${it.currentStudentsCount} Students" } + getString(R.string.archived_batches)
        requireView().findViewById<ListView>(R.id.lvItems).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        // The empty label depends on batches only, so with no batches it shows alongside the
        // archived row.
        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored: any return from a 1011 request reloads, unless a load is
        // already running.
        if (requestCode == 1011) refresh()
    }

    override fun showProgress() {
        loading = true
    }

    override fun hideProgress() {
        loading = false
    }

    override val isLoading: Boolean
        get() = loading

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val KEY_BATCH_CODE = "EXTRA_BATCH_CODE"
        private const val KEY_TAB_NAME = "EXTRA_TAB_NAME"

        /** The same creator under the name the tutor home calls. */
        @JvmField
        val factory = this

        /**
         * Either argument may be null; a null or empty batch code opens nothing in onCreate.
         */
        fun create(batchCode: String?, tabName: String?) = BatchesListFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_BATCH_CODE, batchCode)
                putString(KEY_TAB_NAME, tabName)
            }
        }
    }
}
