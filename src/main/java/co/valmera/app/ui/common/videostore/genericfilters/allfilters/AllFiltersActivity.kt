/*
 * Shows the full, paged and searchable option list for one filter group and returns the chosen
 * ids. The intent supplies the type id, title, type, current selection and group position. The
 * presenter loads pages and hands them back through updateFilters to a FilterOptionsAdapter. Taps
 * edit selectedIds, and Done sends that map back with the position as RESULT_OK. Typed searches
 * pass through a debounced PublishSubject before reaching the presenter.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.videostore.genericfilters.FilterOptionsAdapter
import co.valmera.app.utils.AppConstants.SelectionType
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_all_filters.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllFiltersActivity : BaseActivity(), AllFiltersView {

    @Inject
    lateinit var presenter: AllFiltersPresenter<AllFiltersView>

    /**
     * Echoed back on Done. It is -1 when the intent lacks "POSITION".
     */
    var position: Int? = null
    var adapter: FilterOptionsAdapter? = null
    private var disposable: Disposable? = null
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var searchEditText: EditText? = null
    private var screenTitle: String? = null
    var type: String? = null
    /**
     * It is -1 when the intent lacks "EXTRA_TYPE_ID". It is sent with every load.
     */
    var typeId = -1
    /**
     * Keyed by option id. This is the map that Done returns.
     */
    var selectedIds: HashMap<Int, NameId> = hashMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_all_filters)
        intent?.let { intent ->
            typeId = intent.getIntExtra("EXTRA_TYPE_ID", -1)
            screenTitle = intent.getStringExtra("EXTRA_TITLE")
            type = intent.getStringExtra("EXTRA_TYPE")

            // Only a HashMap extra is accepted. Its keys and values are then assumed to be Int and
            // NameId, and its entries are copied into this activity's own map.
            if (intent.getSerializableExtra("SELECTED_IDS") != null &&
                intent.getSerializableExtra("SELECTED_IDS") is java.util.HashMap<*, *>
            ) {
                val selectedIds =
                    intent.getSerializableExtra("SELECTED_IDS") as HashMap<Int, NameId>
                for (selectedIdEntry in selectedIds) {
                    val key = selectedIdEntry.key
                    val value = selectedIdEntry.value
                    this.selectedIds[key] = value
                }
            } else {
                // A missing or other-typed extra starts an empty selection.
                selectedIds = hashMapOf()
            }
            position = intent.getIntExtra("POSITION", -1)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = screenTitle.orEmpty()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // searchSubject stays null until later in onCreate, so text changes before then
                // are dropped.
                searchSubject?.onNext(s?.toString().orEmpty())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Injection must come before any use of presenter, including the refresh listener below.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        swipeRefreshLayoutAllFilters.setOnRefreshListener {
            // Refresh reloads without a search. If the box held text, clearing it then emits "",
            // which gives a second, debounced load 750 ms later.
            presenter.loadFilters(true, null, typeId)
            searchEditText?.setText("")
        }

        // loads the next page once the last item comes into view
        rvAllFilters?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                recyclerView.apply {
                    // For example, with 20 items and index 19 visible, nextItemPos is 20, which
                    // equals itemCount, so the next page is requested.
                    val lastVisibleItemPos =
                        (this.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val nextItemPos = lastVisibleItemPos + 1
                    val adapter = rvAllFilters?.adapter
                    if (adapter != null && nextItemPos == adapter.itemCount) {
                        // Prevents duplicate requests while a load is running, and stops once the
                        // presenter reports no more pages.
                        if (!presenter.isLoading() && presenter.hasMorePages()) {
                            presenter.loadFilters(
                                false,
                                searchEditText?.text.toString(),
                                typeId
                            )
                        }
                    }
                }
            }
        })

        // Position -1 marks a list that is not part of a grouped filter screen. "range" and
        // unknown types fall back to CHECK.
        adapter = FilterOptionsAdapter(
            -1,
            false,
            if (type == "check") {
                SelectionType.CHECK
            } else if (type == "radio") {
                SelectionType.RADIO
            } else {
                SelectionType.CHECK
            },
            arrayListOf(),
            object : FilterOptionsAdapter.FilterOptionsListener {
                override fun onSelectionChanged(position: Int, selectedItem: NameId, isSelected: Boolean) {
                    // Radio keeps one id. The full redraw lets previously selected rows show as
                    // unselected, while the check path only edits the map.
                    if (type.equals("radio", true)) {
                        selectedIds.clear()
                        selectedIds[selectedItem.id] = selectedItem
                        adapter?.notifyDataSetChanged()
                    } else {
                        if (isSelected) {
                            selectedIds[selectedItem.id] = selectedItem
                        } else {
                            selectedIds.remove(selectedItem.id)
                        }
                    }
                }

                // Range changes are ignored on this screen.
                override fun onRangeChanged(
                    position: Int,
                    min: Int,
                    max: Int,
                    selectedMin: Int,
                    selectedMax: Int
                ) {

                }
            })
        // Pre-marks the options that arrived selected in the intent.
        adapter?.setSelectedIds(selectedIds)
        rvAllFilters?.layoutManager = LinearLayoutManager(this)
        rvAllFilters?.adapter = adapter
        // The first page load passes false like scroll loads do, with no search text.
        presenter.loadFilters(false, null, typeId)
        // search queries are debounced before hitting the presenter
        searchSubject = io.reactivex.subjects.PublishSubject.create()
        // Typing "abc" within 750 ms gives one load, for "abc", from its first page. Errors are only printed, and an
        // error ends the subscription.
        disposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { presenter.loadFilters(true, it, typeId) },
                { e -> e.printStackTrace() })

        // Returns the selection and the group position so the caller can update that group.
        btn_done.setOnClickListener {
            val intent = Intent()
            intent.putExtra("SELECTED_IDS", selectedIds)
            intent.putExtra("POSITION", position)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getToolbarConfig(): BaseViewModel? {
        return null
    }

    /**
     * Passes the page and the refresh flag straight to the option adapter.
     */
    override fun updateFilters(isRefresh: Boolean, list: ArrayList<NameId>) {
        adapter?.updateOptions(isRefresh, list)
    }

    /**
     * The swipe layout's spinner doubles as the loading indicator. The checks skip redundant state
     * changes.
     */
    override fun showProgress() {
        if (!swipeRefreshLayoutAllFilters.isRefreshing()) {
            swipeRefreshLayoutAllFilters.setRefreshing(true)
        }
    }

    override fun hideProgress() {
        if (swipeRefreshLayoutAllFilters.isRefreshing()) {
            swipeRefreshLayoutAllFilters.setRefreshing(false)
        }
    }

    /**
     * Completes the search stream and disposes its subscription before detaching the presenter, so
     * no debounced search reaches a detached presenter.
     */
    override fun onDestroy() {
        searchSubject?.onComplete()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        presenter.onDetach()
        super.onDestroy()
    }

    companion object
}
