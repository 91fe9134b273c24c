/*
 * Full-screen picker where the user ticks batches or courses and hands the chosen set back to the
 * caller. The filter type and the already chosen map arrive as intent extras. Filters are fetched
 * page by page through the injected presenter, which calls back into showFilters, and new search
 * text restarts the fetch from the first page. Ticks arrive through onItemChecked and edit
 * selectedUsers in place, and the Done button returns that map as the activity result.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.AppResources.ViewIds
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientPresenter
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientView
import co.valmera.edut.R
import javax.inject.Inject

class ShowAllFiltersActivity : BaseActivity(), FilterCheckboxAdapter.FilterSelectionListener,
    SelectRecipientView {

    private lateinit var filterAdapter: FilterCheckboxAdapter
    @Inject
    lateinit var presenter : SelectRecipientPresenter<SelectRecipientView>
    /**
     * Read from the intent with 0 as the default and passed to the presenter as text; in
     * showFilters, 1 selects batches and every other value, 0 included, selects courses.
     */
    private var type: Int?=null
    private var userTypes : ArrayList<UserType> = ArrayList<UserType>()
    /**
     * Selected filters keyed by UserType id; it starts as the map passed in by the caller and is
     * the map sent back by the Done button.
     */
    private var selectedUsers = HashMap<Int, UserType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_filters)
        type = intent.getIntExtra(FilterBottomSheet.EXTRA_FILTER_TYPE,0)
        selectedUsers = intent.getSerializableExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS) as HashMap<Int, UserType>
        initPresenter()
        setupToolbar()
        setupRecyclerView()
        // Runs after setupRecyclerView so that filterAdapter is set when showFilters is called
        // back; true with a null query asks for a fresh, unfiltered first page.
        presenter.loadFilters(true,type.toString(), null)
        setupSearchView()
        setupDoneButton()
        findViewById<TextView>(ViewIds.tv_batches_label).text = getString(R.string.batches_selected,selectedUsers.size)
    }

    private fun initPresenter() {
        getActivityComponent()?.inject(this)
        presenter.onAttach(this)
    }

    private fun setupRecyclerView() {

        findViewById<RecyclerView>(ViewIds.recipients_recyclerview).layoutManager = LinearLayoutManager(this)
        // The adapter is handed the same userTypes list that showFilters clears and appends to,
        // plus ::alwaysTrue as a function reference that returns true.
        filterAdapter = FilterCheckboxAdapter(this, userTypes,0,true,this, ::alwaysTrue)
        findViewById<RecyclerView>(ViewIds.recipients_recyclerview).adapter = filterAdapter

        findViewById<RecyclerView>(ViewIds.recipients_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val pos = layoutManager.findLastVisibleItemPosition()
                val numItems = recyclerView.adapter?.itemCount

                // Fetches the next page once the last row is visible: with 20 rows, position 19
                // gives 19 + 1 == 20. It is skipped while a load is running or when the presenter
                // reports no more data, and it keeps the current search text.
                if (pos + 1 == numItems && !presenter.isLoading() && presenter.hasMoreData()) {
                    presenter.loadFilters(false, type.toString(), findViewById<SearchView>(ViewIds.search_view).query.toString())
                }
            }
        })
    }
    private fun setupSearchView() {
        findViewById<SearchView>(ViewIds.search_view).findViewById<View>(R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))


        findViewById<SearchView>(ViewIds.search_view).setOnSearchClickListener {
            hideSearchLabel(this,it)
        }
        findViewById<SearchView>(ViewIds.search_view).setOnCloseListener {
            showSearchLabel(this)
          // Returning false lets the SearchView go on with its own close handling after the label
          // is shown again.
          false
        }
        findViewById<SearchView>(ViewIds.search_view).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // An emptied box reloads the first page with no query, and any other text reloads
                // from the first page filtered by it, so each keystroke starts a new fetch.
                if (TextUtils.isEmpty(newText)) {
                    if (filterAdapter != null) {
                        presenter.loadFilters(true,type.toString(),null)
                    }
                } else {
                    presenter.loadFilters(true,type.toString(),newText)
                }
                return true
            }
        })
    }

    private fun hideSearchLabel(activity: ShowAllFiltersActivity, view: View) {
        activity.findViewById<TextView>(ViewIds.tv_search).visibility = View.GONE
    }

    private fun showSearchLabel(activity: ShowAllFiltersActivity): Boolean {
        activity.findViewById<TextView>(ViewIds.tv_search).visibility = View.VISIBLE
        return false
    }

    private fun setupDoneButton() {
        findViewById<Button>(ViewIds.done_button).setOnClickListener {
            // Handle done button click

            val intent=Intent()
            // Sends the map back under the same key it was received with, so the caller reads it
            // the same way it wrote it.
            intent.putExtra(FilterBottomSheet.EXTRA_SELECTED_FILTERS,selectedUsers)
            setResult(RESULT_OK,intent)
            finish()
        }
    }

    override fun showFilters(clear: Boolean, data: FiltersData) {
        // A true clear, used for the first page and for every new search, replaces the rows; false
        // appends the next page.
        if (clear) {
            userTypes.clear()
        }

        when(type){
            1 -> {
                userTypes.addAll(data.data.batchData.batchesList)
            } else -> {
                userTypes.addAll(data.data.courseData.coursesList)
            }

        }
        // Hands the current selection to the adapter before redrawing, so rows that are already
        // chosen show as ticked.
        filterAdapter.setSelectedItems(selectedUsers)
        filterAdapter.notifyDataSetChanged()

    }

    /**
     * position indexes userTypes and groupPosition is not used; afterwards the label shows the new
     * count, e.g. three entries give batches_selected formatted with 3.
     */
    override fun onItemChecked(position: Int, groupPosition: Int, isChecked: Boolean) {
        if (isChecked) {
            selectedUsers.put(userTypes[position].id, userTypes[position])
        } else {
            selectedUsers.remove(userTypes[position].id)
        }
        findViewById<TextView>(ViewIds.tv_batches_label).text = getString(R.string.batches_selected,selectedUsers.size)
    }
    private fun setupToolbar() {
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        findViewById<Toolbar>(ViewIds.toolbar).title = "Select Batches"
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar back arrow goes through onBackPressed without calling setResult, so
            // edits are returned only through the Done button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun alwaysTrue(): Boolean {
        return true
    }

    override fun getViewState(): BaseViewModel? {
        return null
    }

    override fun showUsers(
        clear: Boolean,
        users: ArrayList<ChatUser>?,
        totalCount: Int,
        pageFromBackend: Int,
        hasMore: Boolean
    ) {

    }

    override fun onUpdateSuccess() {
    }
}
