/*
 * Screen for choosing recipients of one type, "batch" or "course", taken from the
 * PARAM_RECIPIENT_TYPE extra. The screen finishes at once if that extra is missing. The injected
 * presenter loads the data and calls back showRecipientDetails. That callback restores earlier
 * picks from the intent and builds the adapter. The adapter's listener keeps selectedMap and
 * unselectedMap up to date, keyed by each model's value. A search box filters the list. The Done
 * button returns both maps, the select-all state and the type with result code 143.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.notifications.create.notificationRecipients.RecipientsAdapter
import co.valmera.edut.R
import kotlinx.android.synthetic.main.activity_recipient_details.*
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

class RecipientDetailsActivity : BaseActivity(), RecipientDetailsView {

    lateinit var adapter: RecipientsAdapter

    private var searchLayout: LinearLayout? = null
    /**
     * Keyed by RecipientModel.value. The listener moves a model between this map and unselectedMap
     * on each change, so a changed model sits in only one of them.
     */
    var selectedMap: HashMap<Int, RecipientModel> = HashMap()
        private set
    var unselectedMap: HashMap<Int, RecipientModel> = HashMap()
        private set
    /**
     * 1 means the label reads "Deselect All" and the next tap deselects. 0 means the reverse. The
     * value is passed straight to RecipientsAdapter.selectAll.
     */
    var allSelected = 0

    @Inject
    lateinit var presenter: RecipientDetailsPresenter<RecipientDetailsView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_details)
        // Without a type there is nothing to load, so the screen closes before injection and view
        // setup.
        val type = intent.getStringExtra("PARAM_RECIPIENT_TYPE") ?: let {
            finish()
            return
        }

        setupInjection()
        setupViews(type)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = "Select Recipients"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupInjection() {
        getActivityComponent().inject(this)
        // The view must be attached before setupViews calls loadRecipients, which is why injection
        // comes first.
        presenter.attachView(this)
    }

    private fun setupViews(type: String) {
        setupToolbar()
        setupSearchView()
        searchLayout = findViewById(R.id.layout_search)
        searchLayout?.setOnClickListener {
            onSearchClicked()
        }
        presenter.loadRecipients(type)
        b_done.setOnClickListener {
            finishWithResult(type)
        }

        tv_recipient_select_all.setOnClickListener {
            allSelected = if (allSelected == 1) {
                0
            } else {
                1
            }
            setSelectAllLabel(allSelected == 1)
            // The adapter exists only after showRecipientDetails received a non-empty list, so
            // early taps only change the label and the flag.
            if (::adapter.isInitialized) {
                adapter.selectAll(allSelected)
            }
        }
    }

    private fun setupSearchView() {
        val searchPlate: View = search_view.findViewById(R.id.search_plate)
        searchPlate.setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }
        // Returning false keeps the SearchView's default collapse behaviour.
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            false
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Typing before any data has loaded is ignored. An empty query clears the filter
                // by passing null.
                if (!this@RecipientDetailsActivity::adapter.isInitialized) return true
                if (TextUtils.isEmpty(newText)) {
                    adapter?.filterRecipients(null)
                } else {
                    adapter?.filterRecipients(newText)
                }
                refreshCountLabel()
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    /**
     * Expands the search field in code when the surrounding layout is tapped.
     */
    fun onSearchClicked() {
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    override fun showRecipientDetails(notificationRecipientsModel: NotificationRecipientsModel, type: String?) {
        // These extras use the same keys that finishWithResult writes, so a result from an earlier
        // visit can be passed back in to restore it.
        if (intent.hasExtra("PARAM_SELECTED_ARRAY")) {
            selectedMap = listToMap(intent.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
        }

        if (intent.hasExtra("PARAM_UNSELECTED_ARRAY")) {
            unselectedMap = listToMap(intent.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY"))
        }

        if (intent.hasExtra("PARAM_ALL_SELECTED")) {
            allSelected = intent.getIntExtra("PARAM_ALL_SELECTED", 0)
        }

        val items: ArrayList<RecipientModel>
        // Any type other than "batch" or "course" returns here without creating the adapter.
        when (type) {
            "batch" -> {
                items = notificationRecipientsModel.data?.responseData?.batchData!!
            }
            "course" -> {
                items = notificationRecipientsModel.data?.responseData?.courseData!!
            }
            else -> return
        }
        // Marks each loaded item whose value is in selectedMap. This compares every stored pick
        // against every item.
        if (selectedMap.size > 0) {
            for (model in selectedMap.entries) {
                val recipientModel = model.value
                var i = 0
                for (item in items) {
                    if (recipientModel.value == item.value) {
                        items[i].isSelected = true
                    }
                    ++i
                }
            }
        }
        if (items.size > 0) {
            adapter = RecipientsAdapter(this, items, object : RecipientsAdapter.RecipientClickListener {
                override fun onRecipientChanged(model: RecipientModel, bySelect: Boolean) {
                    // A single tap that completes the list flips the label to "Deselect All", and
                    // a single deselect resets it. Changes from select-all leave the label as its
                    // click handler set it.
                    if (model.isSelected) {
                        unselectedMap.remove(model.value)
                        selectedMap.put(model.value, model)
                        if (adapter.areAllSelected() &&
                                !bySelect) {
                            allSelected = 1
                            setSelectAllLabel(true)
                        }
                    } else {
                        selectedMap.remove(model.value)
                        unselectedMap.put(model.value, model)
                        if (!bySelect) {
                            allSelected = 0
                            setSelectAllLabel(false)
                        }
                    }
                }
            })
            // Shows every row instead of the adapter's default cap of six.
            adapter.limitItems(false)
            rv_all_recipients.layoutManager = LinearLayoutManager(this)
            rv_all_recipients.adapter = adapter
            // The label follows the restored selection flags rather than the restored allSelected
            // value.
            if (adapter.areAllSelected()) {
                setSelectAllLabel(true)
            } else {
                setSelectAllLabel(false)
            }
            refreshCountLabel()
        }
    }

    /**
     * Result code 143 and these extra keys are what the calling screen receives. The lists are
     * built from the maps, so they carry no particular order.
     */
    private fun finishWithResult(type: String) {
        val i: Intent = Intent()
        i.putExtra("PARAM_ALL_SELECTED", allSelected)
        i.putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", mapToList(selectedMap))
        i.putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", mapToList(unselectedMap))
        i.putExtra("PARAM_RECIPIENT_TYPE", type)
        setResult(143, i)
        finish()
    }

    private fun mapToList(map: HashMap<Int, RecipientModel>): java.util.ArrayList<RecipientModel> {
        val list: java.util.ArrayList<RecipientModel> = java.util.ArrayList()
        for (model in map.entries) {
            list.add(model.value)
        }
        return list
    }

    /**
     * A null list gives an empty map. If two models share a value, the later one wins.
     */
    private fun listToMap(
            list: java.util.ArrayList<RecipientModel>?): HashMap<Int, RecipientModel> {
        val map: HashMap<Int, RecipientModel> = HashMap()
        if (list == null) {
            return map
        }
        for (model in list) {
            map[model.value] = model
        }
        return map
    }

    private fun setSelectAllLabel(isDeselect: Boolean) {
        if (isDeselect) {
            tv_recipient_select_all.text = "Deselect All"
        } else {
            tv_recipient_select_all.text = "Select All"
        }
    }

    /**
     * Shows the visible count, so while searching it reflects the filtered list. It must only be
     * called once the adapter exists.
     */
    private fun refreshCountLabel() {
        val type = intent.getStringExtra("PARAM_RECIPIENT_TYPE")
        if (type == "batch") {
            tv_batches_label.text = "Batches (" + adapter.recipients.size + ")"
        } else if (type == "course") {
            tv_batches_label.text = "Courses (" + adapter.recipients.size + ")"
        }
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    companion object
}
