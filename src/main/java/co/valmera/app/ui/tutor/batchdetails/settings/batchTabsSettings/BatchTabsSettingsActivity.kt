/*
 * Lets a tutor reorder the tabs of one batch, switch them on or off, and save the result. onCreate
 * requires a batch code extra, injects the presenter, attaches this view and asks the presenter to
 * load the tabs. The presenter answers through showTabsOrder, which builds the drag-enabled list.
 * Tapping SAVE builds a JSON payload from the adapter's current list, checked against the order
 * first loaded, and hands it to the presenter. Its success callback, promptRefresh, logs the
 * action, shows a toast and closes the screen.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ViewIds
import co.valmera.app.data.analytics.AnalyticsManager
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.itemtouch.DragSwipeCallback
import co.valmera.edut.R

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import javax.inject.Inject

class BatchTabsSettingsActivity : BaseActivity(), BatchTabsSettingsView {

    @Inject
    lateinit var presenter: BatchTabsSettingsPresenter<BatchTabsSettingsView>
    lateinit var batchCode: String
    /**
     * This separate list is handed to the adapter, so drag moves reorder it while
     * batchTabsSettings.data.tabs keeps the loaded order for comparison. Both lists hold the same
     * tab objects, so switch changes show in both.
     */
    private val tabsList: ArrayList<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel> = ArrayList()
    lateinit var batchTabsSettings: BatchTabsOrderSettings
    lateinit var adapter: BatchTabsSettingsAdapter
    private var itemTouchHelper: ItemTouchHelper ? = null
    /**
     * This only chooses between the online and offline labels of logged events; it is also passed
     * on to the adapter, whose own default is OFFLINE.
     */
    private var batchType : String = "ONLINE"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_tabs_settings)

        // Without a batch code there is nothing to load or save, so the screen closes before
        // injection or any presenter call.
        if (intent.hasExtra(BATCH_CODE).not()) {
            finish()
            return
        }

        batchCode = intent.getStringExtra(BATCH_CODE)!!

        if (intent.hasExtra(BATCH_TYPE)) {
            batchType = intent.getStringExtra(BATCH_TYPE)!!
        }

        // The presenter is attached before loadTabs so that its showTabsOrder callback has a view
        // to reach.
        injectDependencies()
        setupToolbar()
        presenter.loadTabs(batchCode)
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Batch Tabs Settings"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "SAVE"

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else if (item.itemId == R.id.option_1) {
            if (batchType == "ONLINE")
                AppConstants.logEvent(this, "Edit tabs save - online")
            else
                AppConstants.logEvent(this, "Edit tabs save - offline")
            saveTabsOrder()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecyclerView() {
        tabsList.addAll(batchTabsSettings.data.tabs)
        adapter = BatchTabsSettingsAdapter(this, tabsList)
        adapter.batchType = batchType
        findViewById<RecyclerView>(ViewIds.rv_tabs_order).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rv_tabs_order).adapter = adapter
        findViewById<RecyclerView>(ViewIds.rv_tabs_order).layoutManager = LinearLayoutManager(this)
        val callback = DragSwipeCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(findViewById(ViewIds.rv_tabs_order))
    }

    override fun showTabsOrder(batchTabsSettings: BatchTabsOrderSettings) {
        this.batchTabsSettings = batchTabsSettings
        setupRecyclerView()
    }

    private fun saveTabsOrder() {
        // Tapping SAVE before the tabs have loaded and the adapter exists sends nothing.
        if (!::adapter.isInitialized) return
        // A null payload means no entries matched, so no save request goes out and the screen
        // stays open.
        val jsonObject: JsonObject? = buildTabsPayload()
        jsonObject?.let { presenter.saveTabs(it, batchCode) }
    }

    private fun buildTabsPayload() : JsonObject? {
        val root = JsonObject()
        val modifiedTabs = JsonArray()

        for ((currentIndex, tab) in adapter.tabsList.withIndex()) {
            // Order is sent 1-based: the tab now at index 0 goes out with order 1.
            val initialIndex = currentIndex + 1
            if (tab.tabId != batchTabsSettings.data.tabs[currentIndex].tabId
                    || tab.isActive == batchTabsSettings.data.tabs[currentIndex].isActive) {
                val item = JsonObject()
                item.addProperty("id", tab.id)
                item.addProperty("order", initialIndex)
                item.addProperty("isActive", tab.isActive)
                modifiedTabs.add(item)
            }
        }

        // When at least one entry was added, the result is
        // {"tabsColl":[{"id":…,"order":…,"isActive":…}, …]}.
        if (modifiedTabs.size() > 0) {
            root.add("tabsColl", modifiedTabs)
            return root
        }

        return null
    }

    override fun promptRefresh() {
        trackAction("Batch reorder tabs save", batchCode!!)
        Toast.makeText(this,"Saved successfully", Toast.LENGTH_LONG).show()
        finish()
    }
    private fun trackAction(action : String, batchCode : String) {
        // Analytics failures are logged through ErrorLogger and swallowed, so they never stop the
        // toast and finish that follow.
        try {
            val map = HashMap<String, Any>()
            map["ACTION"] = action
            map["batchCode"] = batchCode

            AnalyticsManager.trackEvent(map, this)
            Log.d("SETTINGS_ACTION", "action: $action")
        } catch (e : Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }



    companion object {
        /**
         * These are the intent extra keys read in onCreate; BATCH_CODE is required and BATCH_TYPE
         * is optional.
         */
        private val BATCH_CODE = "PARAM_BATCH_CODE"
        private val BATCH_TYPE = "PARAM_BATCH_TYPE"
    }
}
