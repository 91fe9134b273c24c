/*
 * Shows a paged list of batches, either archived (type 1) or all, and every load goes through
 * presenter.fetchBatches with a refresh flag, the search text, the sort key in cmd and the type.
 * The presenter answers through showBatches, showProgress and hideProgress. Query text passes
 * through a PublishSubject debounced by 750 ms, and scrolling to the last row asks for the next
 * page while the presenter reports more. Opening a batch uses request code 1011, and the list
 * reloads when details return BATCH_CLOSED_CODE. Leaving always sends AllBatchesClosedEvent before
 * finishing.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.bindings.ActivityAllBatchesBinding
import co.valmera.app.bindings.LayoutBatchBinding
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.home.batcheslist.BatchesListMvpPresenter
import co.valmera.app.ui.tutor.home.batcheslist.BatchesListMvpView
import co.valmera.app.utils.events.AllBatchesClosedEvent
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import co.valmera.app.utils.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllBatchesActivity : BaseActivity(), BatchesListMvpView {
    /**
     * Filled by activityComponent in injectDependencies, so it cannot be touched earlier in
     * onCreate.
     */
    @Inject
    lateinit var presenter: BatchesListMvpPresenter<BatchesListMvpView>
    private lateinit var layoutBatch: LayoutBatchBinding
    private lateinit var binding: ActivityAllBatchesBinding
    /**
     * Created in setupViews with an empty list and filled only by showBatches.
     */
    private var adapter: AllBatchesAdapter? = null
    private var debounceDisposable: Disposable? = null
    /**
     * Receives every query text change; the debounced subscription in setupSearch turns those into
     * fetches.
     */
    private var querySubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var sortMenu: PopupMenu? = null
    // 1 means the archived batches list
    private var type = 1
    /**
     * Sort key sent with every fetch: "" for archived, otherwise "createdAt" or "batchName", so
     * scroll pages keep the same order as the first page.
     */
    private var cmd = ""

    companion object {
        /**
         * The type is stored as PARAM_TYPE, which setupViews reads with 1 (archived) as the
         * default.
         */
        fun newIntent(context: Context, type: Int): Intent {
            return Intent(context, AllBatchesActivity::class.java).putExtra("PARAM_TYPE", type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before layoutBatch is taken from it, and injection must come
        // before setupViews because setupViews already calls the presenter.
        binding = ActivityAllBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        layoutBatch = binding.layoutBatch
        injectDependencies()
        setupViews()
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        // Attaching first gives the presenter a view to call back before the first fetch in
        // setupViews.
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // Depends on type, so setupViews reads the intent extra before calling this.
        binding.toolbar.title = if (type == 1) "Archived Batches" else "All Batches"
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed so the closed event is still sent.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        type = intent.getIntExtra("PARAM_TYPE", 1)
        setupToolbar()
        setupSearch()
        val isArchived = type == 1
        // Sorting is offered only for the non-archived list.
        layoutBatch.sortButton.visibility = ViewUtils.getVisibility(!isArchived)
        if (isArchived) {
            cmd = ""
        } else {
            cmd = "createdAt"
            setupSortMenu()
            if (cmd == "batchName") {
                layoutBatch.sortLabel.setText(R.string.sort_by_batch_name)
            } else {
                layoutBatch.sortLabel.setText(R.string.sort_by_recently_added)
            }
        }
        layoutBatch.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AllBatchesAdapter(ArrayList(), object : AllBatchesAdapter.BatchClickListener {
            override fun onBatchClick(batch: BatchesListingModel.BatchNew) {
                val intent = Intent(
                    this@AllBatchesActivity,
                    BatchDetailsActivity::class.java
                ).putExtra("PARAM_BATCH_CODE", batch.batchCode)
                // 1011 is matched in onActivityResult to decide whether to reload.
                startActivityForResult(intent, 1011)
            }
        })
        layoutBatch.recyclerView.adapter = adapter
        // First page: refresh true with an empty query.
        presenter.fetchBatches(true, "", cmd, type)
        layoutBatch.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // With 20 rows loaded and row index 19 visible, 19 + 1 == 20 triggers a
                // non-refresh fetch using the current query and sort key; the isLoading check
                // keeps repeated scroll events from starting parallel requests.
                if (manager.findLastVisibleItemPosition() + 1 == recyclerView.adapter!!.itemCount && !presenter.isLoading) {
                    if (presenter.hasMore()) {
                        presenter.fetchBatches(false, layoutBatch.searchView.query.toString(), cmd, type)
                    }
                }
            }
        })
        // A pull-to-refresh resets the non-archived sort to recently added and reopens a collapsed
        // search view that still holds text, then reloads page one with that text.
        binding.swipeRefresh.setOnRefreshListener {
            if (!isLoading) {
                if (type != 1) {
                    layoutBatch.sortLabel.setText(R.string.sort_by_recently_added)
                    cmd = "createdAt"
                }
                if (!TextUtils.isEmpty(layoutBatch.searchView.query)) {
                    if (layoutBatch.searchView.isIconified) {
                        layoutBatch.tvSearch.visibility = View.GONE
                        layoutBatch.searchView.isIconified = false
                    }
                }
                presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), cmd, type)
            }
        }
        // sortMenu stays null for the archived list, so a click then does nothing.
        layoutBatch.sortButton.setOnClickListener { sortMenu?.show() }
        layoutBatch.searchButton.setOnClickListener { onSearchClicked() }
        if (type == 1) {
            // Archived list uses its own empty message and hides the empty icon.
            layoutBatch.emptyText.setText("No archived batch(s).")
            layoutBatch.emptyIcon.visibility = View.GONE
        }
    }

    /**
     * Expands a collapsed search view and hides the tvSearch label that stands in for it.
     */
    fun onSearchClicked() {
        if (layoutBatch.searchView.isIconified) {
            layoutBatch.tvSearch.visibility = View.GONE
            layoutBatch.searchView.isIconified = false
        }
    }

    private fun setupSearch() {
        // search_plate is the appcompat SearchView's internal text area, found by id to recolour
        // it white.
        val searchPlate = layoutBatch.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
        searchPlate.setBackgroundColor(resources.getColor(R.color.white))
        querySubject = io.reactivex.subjects.PublishSubject.create()
        // Query changes are debounced before a new search is fetched
        debounceDisposable = querySubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                presenter.fetchBatches(true, it, cmd, type)
            }, { it.printStackTrace() })

        layoutBatch.searchView.setOnSearchClickListener { layoutBatch.tvSearch.visibility = View.GONE }
        // Returning false leaves SearchView to do its normal collapse after the label is shown
        // again.
        layoutBatch.searchView.setOnCloseListener {
            layoutBatch.tvSearch.visibility = View.VISIBLE
            false
        }

        layoutBatch.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit is left to the default handling; searching runs from text changes
                // instead.
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // Returning true marks the change handled; the fetch comes later from the
                // debounced subject.
                querySubject?.onNext(newText)
                return true
            }
        })
        layoutBatch.searchButton.setOnClickListener {
            if (layoutBatch.searchView.isIconified) {
                layoutBatch.tvSearch.visibility = View.GONE
                layoutBatch.searchView.isIconified = false
            }
        }
    }

    private fun setupSortMenu() {
        // The popup is anchored to the sort button.
        sortMenu = PopupMenu(this, layoutBatch.sortButton)
        sortMenu?.menuInflater?.inflate(R.menu.menu_batches_sort, sortMenu?.menu)
        sortMenu?.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.sort_option_recently_added -> {
                    layoutBatch.sortLabel.setText(R.string.sort_by_recently_added)
                    // The label always updates, but a fetch runs only when the key actually
                    // changes, so picking the current option does not reload.
                    if (cmd != "createdAt") {
                        cmd = "createdAt"
                        presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), cmd, type)
                    }
                    true
                }

                R.id.sort_option_batch_name -> {
                    layoutBatch.sortLabel.setText(R.string.sort_by_batch_name)
                    if (cmd != "batchName") {
                        cmd = "batchName"
                        presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), cmd, type)
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Passes the page and isRefresh to the adapter, then shows archivedBatchesCount or
     * totalBatchesCount by type; either count being null throws here. The empty layout is shown or
     * hidden depending on how many rows the adapter holds.
     */
    override fun showBatches(
        totalBatches: BatchesListingModel.TotalBatchesNew,
        isRefresh: Boolean
    ) {
        adapter?.let {
            it.updateBatches(totalBatches.batchList, isRefresh)
        }
        var batchCount = 0
        if (type == 1) {
            batchCount = totalBatches.archivedBatchesCount!!
        } else {
            batchCount = totalBatches.totalBatchesCount!!
        }
        showBatchCount(batchCount)
        layoutBatch.emptyLayout.visibility =
            ViewUtils.getVisibility(!(ViewUtils.isGreaterThan(adapter?.itemCount, 0)))
        adapter?.itemCount?.let {
            layoutBatch.contentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * A count of -1 leaves the text unchanged; 1 gives "1 ARCHIVED BATCH", 3 gives "3 ARCHIVED
     * BATCHES" (for the archived list, else "1 BATCH", "3 BATCHES"). Locale.ENGLISH keeps the
     * digits ASCII on any device locale.
     */
    private fun showBatchCount(count: Int) {
        layoutBatch.countText.visibility = ViewUtils.getVisibility(ViewUtils.isValid(count))
        if (count != -1) {
            if (count == 1) {
                layoutBatch.countText.text = String.format(Locale.ENGLISH, if (type == 1) "%d ARCHIVED BATCH" else "%d BATCH", count)
            } else {
                layoutBatch.countText.text = String.format(Locale.ENGLISH, if (type == 1) "%d ARCHIVED BATCHES" else "%d BATCHES", count)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Batch details answered with a change, so the list is loaded again
        if (requestCode == 1011 && resultCode == BatchDetailsActivity.BATCH_CLOSED_CODE) {
            // The reload uses an empty query even if the search box still holds text, but it keeps
            // the current sort key.
            presenter.fetchBatches(true, "", cmd, type)
        }
    }

    /**
     * Progress is mirrored on the swipe refresh spinner so both indicators stay in step.
     */
    override fun showProgress() {
        showLoading()
        binding.swipeRefresh.setRefreshing(true)
    }

    override fun hideProgress() {
        hideLoading()
        binding.swipeRefresh.setRefreshing(false)
    }

    override val isLoading: Boolean
        get() = !binding.swipeRefresh.isRefreshing()
    override fun getViewModel(): BaseViewModel? = null

    override fun onBackPressed() {
        (application as ValmeraApplication).cloudMessagingHandlerPrimary.send(AllBatchesClosedEvent())
        finish()
    }
}
