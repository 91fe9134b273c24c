/*
 * Shows a paged, searchable and filterable list of recipients for a course, and returns the users
 * picked in it to the calling screen as a parcelable list. onCreate reads the intent extras,
 * injects and attaches the presenter, then wires up debounced search, scroll paging,
 * pull-to-refresh and the filter sheet. The presenter answers through showRecommendUsers and
 * showFilters. Every fetch is sent the shared filterParams map, which updateFilterIndicator
 * rebuilds from the filters list. Search, paging and result display only act when type is 1.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.videostore.genericfilters.FilterItem
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersModel
import co.valmera.app.ui.common.videostore.genericfilters.GenericFiltersSheet
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_recommend_receipt.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RecommendReceiptActivity : BaseActivity(), GenericFiltersSheet.FiltersListener, SelectReceiptView {
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var disposable: Disposable? = null
    private var selectedUsers = ArrayList<RecommendUser>()
    @Inject
    lateinit var presenter: RecipientPresenter<SelectReceiptView>
    private var titleText: String? = null
    private var adapter: RecommendUserAdapter? = null
    /**
     * Only the value 1 enables search and scroll paging and lets results be shown;
     * readIntentExtras reads it with -1 as the fallback.
     */
    private var type: Int = 1
    var filterSheet: GenericFiltersSheet? = null
        private set
    /**
     * Holds the count from the last response; only an exact -1 hides the count label.
     */
    private var totalCount: Int? = -1
    private var courseId: Int? = -1

    /**
     * Maps each filter's paramKey to its selected keys with spaces stripped. The same map instance
     * is passed to the presenter on each fetch.
     */
    private val filterParams = HashMap<String, String>()
    val filters = ArrayList<FilterItem>()

    /**
     * readIntentExtras must run first, because the toolbar uses titleText and the first fetch uses
     * courseId. setupPresenter must come before setupRecyclerView and setupFilterSheet, because
     * both call the lateinit presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_receipt)
        readIntentExtras()
        setupToolbar()
        setupPresenter()
        setupSearch()
        setupRecyclerView()
        setupFilterSheet()
    }

    private fun setupToolbar() {
        toolbar.title = if (TextUtils.isEmpty(titleText)) getString(R.string.select_recipients) else titleText
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupPresenter() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Every keystroke emits the trimmed text. The debounce only lets a value through once typing
     * has paused for 750 ms, and the result is delivered on the main thread so performSearch can
     * call the presenter directly.
     */
    private fun setupSearch() {
        searchSubject = io.reactivex.subjects.PublishSubject.create()
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        // Debounce typed queries before searching
        disposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ s -> performSearch(s) }, { error -> onSearchError(error) })
    }

    /**
     * A search is always a fresh load (isFresh true), using the current filterParams; a missing
     * course id becomes -1.
     */
    private fun performSearch(s: String) {
        if (type == 1) {
            presenter.fetchRecipients(true, courseId ?: -1, s, filterParams)
        }
    }

    private fun onSearchError(error: Throwable) {
        error.printStackTrace()
    }

    private fun readIntentExtras() {
        if (intent.hasExtra(EXTRA_TYPE))
            type = intent.getIntExtra(EXTRA_TYPE, -1)
        if (intent.hasExtra(EXTRA_SELECTED_ITEMS))
            // The passed list is copied into a new ArrayList; if the extra is absent, the empty
            // default list stays.
            selectedUsers = ArrayList(intent.getParcelableArrayListExtra<RecommendUser>(EXTRA_SELECTED_ITEMS))
        if (intent.hasExtra(EXTRA_TITLE))
            titleText = intent.getStringExtra(EXTRA_TITLE)
        if (intent.hasExtra(EXTRA_COURSE_ID))
            courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1)
    }

    private fun setupRecyclerView() {
        adapter = RecommendUserAdapter(this, true)

        rv_data.layoutManager = LinearLayoutManager(this)
        rv_data.adapter = adapter

        // Requests the next page once the last visible position reaches the end. For example, with
        // 20 items the last index is 19, and 19 + 1 == 20 triggers a fetch. It is skipped while a
        // load is running, when there are no more pages, or when type is not 1.
        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var pastVisiblesItems: Int

                pastVisiblesItems = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Guards against scroll events arriving before the lateinit presenter is assigned.
                if (this@RecommendReceiptActivity::presenter.isInitialized) {
                    if (recyclerView.adapter != null)
                        if (pastVisiblesItems + 1 ==  recyclerView.adapter?.itemCount) {
                            if (!presenter.isLoading() && presenter.hasMore() && type == 1) {
                                courseId?.let {
                                    // The current search text and filterParams are sent with the
                                    // request so the next page matches what is already listed.
                                    presenter.fetchRecipients(false, it, et_search.text.toString().trim(), filterParams)
                                }
                            }
                        }
                }
            }
        })
        // The initial load passes an empty query and a new empty map instead of filterParams.
        courseId?.let { presenter.fetchRecipients(false, it, "", HashMap()) }
        // Pre-selects the users the caller passed in so earlier choices stay ticked.
        adapter?.selectUsers(selectedUsers)

        tvFilter.setOnClickListener {
            openFilterSheet(it)
        }

        ivFilter.setOnClickListener {
            openFilterSheet(it)
        }

        swipe_refresh_layout.setOnRefreshListener {
            resetSearch()
        }

        btn_done.setOnClickListener {
            submitSelection()
        }
    }

    private fun setupFilterSheet() {
        filterSheet = GenericFiltersSheet()
        filterSheet?.setFiltersListener(this)
        presenter.loadFilters()
    }

    private fun openFilterSheet(v: View) {
        filterSheet?.setFilterItems(filters)
        filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    /**
     * Clearing the text also fires the TextWatcher, so an empty query goes through the debounced
     * search as well as the direct fetch below.
     */
    private fun resetSearch() {
        et_search.setText("")

        // Clears every selection first, so updateFilterIndicator then removes every key from
        // filterParams and the refetch runs without filters.
        filters.forEach {
            it.selectedFilters.clear()
        }

        updateFilterIndicator(filters)

        courseId?.let {
            presenter.fetchRecipients(true, it, et_search.text.toString(), filterParams)
        }
        swipe_refresh_layout.setRefreshing(false)
        adapter?.clearSelection()
    }

    /**
     * setLoading(false) clears the flag the scroll listener checks, so the next page can be
     * requested. The refresh flag is passed to the adapter's first argument inverted.
     */
    override fun showRecommendUsers(isRefresh: Boolean, data: RecommendUserResponseModel.RecommendUserResponse?) {
        if (type == 1) {
            presenter.setLoading(false)
            if (isRefresh) {
                data?.list?.let { adapter?.setData(false, it) }
            } else {
                data?.list?.let { adapter?.setData(true, it) }
            }

            totalCount = data?.count
            tv_count.run {
                if (totalCount == -1) isVisible = false
                else {
                    isVisible = true
                    text = String.format(Locale.getDefault(), "Students (%d)", totalCount)
                }
            }
        }
    }

    /**
     * Appends to filters without clearing them first; only setFilters replaces the list.
     */
    override fun showFilters(genericFiltersModel: GenericFiltersModel) {
        genericFiltersModel.data?.let { genericFiltersResponse ->
            genericFiltersResponse.list?.let {
                filters.addAll(it)
            };
        };
    }


    /**
     * setRefreshing is only called when the state actually changes.
     */
    override fun showLoading() {
        swipe_refresh_layout?.let { srl ->
            if (!srl.isRefreshing()) {
                srl.setRefreshing(true)
            }
        }
    }

    override fun hideLoading() {
        swipe_refresh_layout?.let { srl ->
            if (srl.isRefreshing()) {
                srl.setRefreshing(false)
            }
        }
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    /**
     * Any error shows a toast and then leaves the screen.
     */
    override fun showError(errorMessage: String?) {
        showToast(errorMessage)
        onBackPressed()
    }

    /**
     * Completes the subject and disposes the subscription so that no debounced search reaches
     * performSearch after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchSubject?.onComplete()
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    /**
     * Returns RESULT_OK with the selection only when at least one user is selected; otherwise it
     * shows a toast and the screen stays open.
     */
    fun submitSelection() {
        adapter?.getSelectedList()?.takeIf { it.isNotEmpty() }?.let {
            val returnIntent = Intent()
            returnIntent.putParcelableArrayListExtra(EXTRA_SELECTED_ITEMS, it)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } ?: showToast("Please Select atleast one recipient")

    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_COURSE_ID = "EXTRA_COURSE_ID"

        private const val EXTRA_SELECTED_ITEMS = "extra_selected_items"
        /**
         * The extra keys must match the ones readIntentExtras checks. selectedUsers is stored as a
         * Serializable extra, while it is read back with getParcelableArrayListExtra.
         */
        fun newIntent(context: Context, id: Int, title: String, type: Int, selectedUsers: ArrayList<RecommendUser>): Intent {
            return Intent(context, RecommendReceiptActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_COURSE_ID, id)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_SELECTED_ITEMS, selectedUsers)
        }
    }

    /**
     * Callback from the filter sheet: replaces the whole list, rebuilds filterParams from it, then
     * reloads from the first page with the current search text.
     */
    override fun setFilters(filters: ArrayList<FilterItem>) {
        this.filters.clear()
        this.filters.addAll(filters)
        updateFilterIndicator(this.filters)

        presenter.fetchRecipients(true, courseId ?: -1, et_search.text.toString(), filterParams)
    }

    /**
     * Builds filterParams from the activity's filters field. For example, selected keys 3 and 7
     * give the set string "[3, 7]", which is stored as "[3,7]". A filter with no selection has its
     * key removed.
     */
    private fun updateFilterIndicator(list: java.util.ArrayList<FilterItem>) {
        filters.forEach {
            if (it.selectedFilters.isNotEmpty()) {
                filterParams[it.paramKey] = it.selectedFilters.keys.toString().replace(" ","")
            } else
                filterParams.remove(it.paramKey)
        }

        // The primary tint and the dot mark that at least one filter parameter is active.
        if (filterParams.size > 0) {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            dotView.visibility = View.VISIBLE
        } else {
            ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            dotView.visibility = View.INVISIBLE
        }
    }
}
