/*
 * Lets the user pick notification recipients in three sections (app downloads, batches and
 * courses) and returns the choice to the calling screen as result extras. After the presenter is
 * injected and attached, it fetches the recipients and calls back onRecipientsLoaded. That method
 * first restores earlier choices from the launching intent, unless the user has cleared them, and
 * then builds each section's adapter with the restored entries checked. Checked and unchecked
 * batches and courses live in four maps keyed by recipient value, and the app-downloads choice is
 * a single model. A "view all" detail screen can replace a section's maps and merge its list into
 * the adapter, and Done packs all of this state into the result.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ViewIds
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
import co.valmera.edut.R
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

class NotificationRecipientsActivity : BaseActivity(), NotificationRecipientsView {

    @Inject
    lateinit var presenter: NotificationRecipientsPresenter<NotificationRecipientsView>

    lateinit var batchesAdapter: RecipientsAdapter
    lateinit var coursesAdapter: RecipientsAdapter
    /**
     * Keyed by RecipientModel.value, so a recipient checked twice is stored once; updateCounts
     * shows only the sizes of the two selected maps.
     */
    var selectedBatches: HashMap<Int, RecipientModel> = hashMapOf()
    var selectedCourses: HashMap<Int, RecipientModel> = hashMapOf()
    /**
     * Holds entries the user explicitly unchecked, so a value leaves the selected map when it
     * enters this one; these maps are returned on submit alongside the selected ones.
     */
    var unselectedBatches: HashMap<Int, RecipientModel> = hashMapOf()
    var unselectedCourses: HashMap<Int, RecipientModel> = hashMapOf()
    /**
     * An empty RecipientModel means no app-downloads recipient; setupAppDownloads restores a check
     * only when this model's name is non-empty.
     */
    var appDownloadsRecipient: RecipientModel = RecipientModel()
    /**
     * Stays 0 unless the batch detail screen returns PARAM_ALL_SELECTED; the value is passed
     * through to the result unchanged.
     */
    private var allBatchesSelected: Int = 0
    private var allCoursesSelected: Int = 0
    /**
     * Once clearSelections sets this, onRecipientsLoaded stops restoring the launch-intent extras;
     * otherwise a reload after CLEAR would bring back the original preselection.
     */
    private var isCleared: Boolean = false

    override fun getViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_recipients)
        // Must run before initViews, because initViews calls presenter.loadRecipients, which needs
        // the injected presenter already attached to this view.
        initDependencies()
        initViews()
    }

    /**
     * For example, three checked batches and no courses show "( 3 Selected )" and "( 0 Selected
     * )".
     */
    private fun updateCounts() {
        findViewById<TextView>(ViewIds.id.tv_batch_recipient_count).text = "( ${selectedBatches.size} Selected )"
        findViewById<TextView>(ViewIds.id.tv_course_recipient_count).text = "( ${selectedCourses.size} Selected )"
    }

    companion object

    /**
     * Attaching lets the presenter call showLoading and onRecipientsLoaded on this activity.
     */
    fun initDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun initViews() {
        // Loading is asynchronous, so the sections are built later in onRecipientsLoaded, after
        // the toolbar and Done button are set up.
        presenter.loadRecipients()
        setupToolbar()
        findViewById<Button>(ViewIds.id.b_done).setOnClickListener { submitSelection() }
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ViewIds.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        findViewById<Toolbar>(ViewIds.id.toolbar).title = "Select Recipients"
        setSupportActionBar(findViewById<Toolbar>(ViewIds.id.toolbar))
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and acts as back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onRecipientsLoaded(notificationRecipientsModel: NotificationRecipientsModel) {
        // Prefill from previous selections, if available
        if (intent.hasExtra("PARAM_SELECTED_BATCHES_ARRAY") && !isCleared) {
            // Replaces the map wholesale; toRecipientMap gives an empty map if the extra list is
            // null.
            val list = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")
            selectedBatches = toRecipientMap(list)
        }
        if (intent.hasExtra("PARAM_APP_DOWNLOADS_OBJECT") && !isCleared) {
            (intent.getParcelableExtra<Parcelable>("PARAM_APP_DOWNLOADS_OBJECT") as? RecipientModel)?.let {
                // The as? cast keeps the empty default when the extra is some other Parcelable
                // type.
                appDownloadsRecipient = it
            }
        }
        if (intent.hasExtra("PARAM_SELECTED_COURSES_ARRAY") && !isCleared) {
            val list = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_COURSES_ARRAY")
            selectedCourses = toRecipientMap(list)
        }
        if (intent.hasExtra("PARAM_UNSELECTED_BATCHES_ARRAY") && !isCleared) {
            val list = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_BATCHES_ARRAY")
            unselectedBatches = toRecipientMap(list)
        }
        if (intent.hasExtra("PARAM_UNSELECTED_COURSES_ARRAY") && !isCleared) {
            val list = intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_COURSES_ARRAY")
            unselectedCourses = toRecipientMap(list)
        }

        // A null at any level of data?.responseData makes that section's setup hide it.
        val list: ArrayList<RecipientModel>? = notificationRecipientsModel.data?.responseData?.appDownloads
        setupAppDownloads(list)
        val listTwo: ArrayList<RecipientModel>? = notificationRecipientsModel.data?.responseData?.batchData
        // Passing false with no merge list selects the full-build path of setupBatches.
        setupBatches(false, listTwo, null)
        val listThree: ArrayList<RecipientModel>? = notificationRecipientsModel.data?.responseData?.courseData
        setupCourses(false, listThree, null)

    }

    /**
     * A null list hides the label and list; an empty list builds no adapter and leaves the views
     * as they are.
     */
    private fun setupAppDownloads(list: ArrayList<RecipientModel>?) {
        if (list == null) {
            findViewById<TextView>(ViewIds.id.tv_app_downloads_label).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.id.rv_app_downloads).visibility = View.GONE
            return
        }
        if (list.size > 0) {
            findViewById<RecyclerView>(ViewIds.id.rv_app_downloads).visibility = View.VISIBLE
            // The default empty recipient matches nothing, so a check is restored only from a
            // saved choice; a match is made by value, e.g. saved value 4 checks the list entry
            // with value 4.
            if (TextUtils.isEmpty(appDownloadsRecipient.name).not()) {
                for ((index, recipient) in list.withIndex()) {
                    if (recipient.value.equals(appDownloadsRecipient.value)) {
                        list[index].isSelected = true
                    }
                }
            }
            val appDownloadsAdapter = RecipientsAdapter(this, list, object : RecipientsAdapter.RecipientClickListener {
                override fun onRecipientChanged(recipient: RecipientModel, isSelected: Boolean) {
                    try {
                        var map = hashMapOf<String, Any>()
                        map["recipientName"] = "${recipient.name}"
                        map["value"] = isSelected
                    } catch (exception: Exception) {

                    }
                    // Keeps the last recipient checked; unchecking that recipient clears it.
                    if (recipient.isSelected ?: false) {
                        appDownloadsRecipient = recipient
                    } else if (appDownloadsRecipient.value == recipient.value) {
                        appDownloadsRecipient = RecipientModel()
                    }
                }
            })
            // The label is shown only after the adapter is attached, so an empty list never shows
            // an empty header.
            findViewById<RecyclerView>(ViewIds.id.rv_app_downloads).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.id.rv_app_downloads).adapter = appDownloadsAdapter
            findViewById<TextView>(ViewIds.id.tv_app_downloads_label).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.id.rv_app_downloads).visibility = View.VISIBLE
        }
    }

    /**
     * With isMerge and a mergeList, the new entries go into the existing adapter, or the section is
     * built from mergeList when no adapter has been assigned yet. Any other call builds the
     * section from list.
     */
    private fun setupBatches(isMerge: Boolean, list: ArrayList<RecipientModel>?, mergeList: ArrayList<RecipientModel>?) {
        // Reached when a detail result arrives but batchesAdapter was never assigned, for example
        // because the loaded batch list was null or empty; the merge list then becomes the whole
        // section.
        if (isMerge && (mergeList != null) && !::batchesAdapter.isInitialized) {
            setupBatches(false, mergeList, null)
            return
        }
        if (isMerge && (mergeList != null)) {
            // Counts come from selectedBatches, which onActivityResult has already replaced before
            // it calls applyRecipientResult.
            batchesAdapter.mergeRecipients(mergeList)
            updateCounts()
            return
        }
        // Returns before the view-all listener is set, so a hidden section cannot open the detail
        // screen.
        if (list == null) {
            findViewById<LinearLayout>(ViewIds.id.ll_batchs_header).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.id.rv_batches).visibility = View.GONE
            return
        }
        if (list.size > 0) {
            // Each saved recipient is matched by value against every loaded one; e.g. saved values
            // {5, 9} over loaded values 3, 5, 7 check only 5, while 9 stays in selectedBatches and
            // still counts.
            if (selectedBatches.size > 0) {
                for (hashMapEntry in selectedBatches) {
                    hashMapEntry.value.let { saved ->
                        list.forEach { current ->
                            if (saved.value == current.value) {
                                current.isSelected = true
                            }
                        }
                    }
                }
            }
            batchesAdapter = RecipientsAdapter(this, list, object : RecipientsAdapter.RecipientClickListener {
                override fun onRecipientChanged(recipient: RecipientModel, isSelected: Boolean) {
                    try {
                        var map = hashMapOf<String, Any>()
                        map["recipientName"] = "${recipient.name}"
                        map["value"] = isSelected
                    } catch (exception: Exception) {

                    }
                    // Decides from recipient.isSelected, not from the isSelected argument; a null
                    // flag counts as unchecked.
                    if (recipient.isSelected ?: false) {
                        unselectedBatches.remove(recipient.value)
                        selectedBatches[recipient.value] = recipient
                        updateCounts()
                    } else {
                        selectedBatches.remove(recipient.value)
                        unselectedBatches[recipient.value] = recipient
                        updateCounts()
                    }
                }
            })
            findViewById<RecyclerView>(ViewIds.id.rv_batches).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.id.rv_batches).adapter = batchesAdapter
            findViewById<LinearLayout>(ViewIds.id.ll_batchs_header).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.id.rv_batches).visibility = View.VISIBLE
        }
        // Set even for an empty list, so the detail screen can still be opened and the counts
        // refreshed.
        findViewById<TextView>(ViewIds.id.tv_batch_view_all).setOnClickListener { openRecipientDetails("batch") }
        updateCounts()
    }

    /**
     * Works like setupBatches for the course section and its header, except that it makes
     * rv_courses visible before restoring checks.
     */
    private fun setupCourses(isMerge: Boolean, list: ArrayList<RecipientModel>?, mergeList: ArrayList<RecipientModel>?) {
        if (isMerge && (mergeList != null) && !::coursesAdapter.isInitialized) {
            setupCourses(false, mergeList, null)
            return
        }
        if (isMerge && (mergeList != null)) {
            coursesAdapter.mergeRecipients(mergeList)
            updateCounts()
            return
        }
        if (list == null) {
            findViewById<LinearLayout>(ViewIds.id.ll_course_header).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.id.rv_courses).visibility = View.GONE
            return
        }
        if (list.size > 0) {
            findViewById<RecyclerView>(ViewIds.id.rv_courses).visibility = View.VISIBLE
            if (selectedCourses.size > 0) {
                for (hashMapEntry in selectedCourses) {
                    hashMapEntry.value.let { saved ->
                        list.forEach { current ->
                            if (saved.value == current.value) {
                                current.isSelected = true
                            }
                        }
                    }
                }
            }
            coursesAdapter = RecipientsAdapter(this, list, object : RecipientsAdapter.RecipientClickListener {
                override fun onRecipientChanged(recipient: RecipientModel, isSelected: Boolean) {
                    try {
                        var map = hashMapOf<String, Any>()
                        map["recipientName"] = "${recipient.name}"
                        map["value"] = isSelected
                    } catch (exception: Exception) {

                    }
                    // Same move between the selected and unselected course maps as for batches,
                    // keeping a value in at most one of them.
                    if (recipient.isSelected ?: false) {
                        unselectedCourses.remove(recipient.value)
                        selectedCourses[recipient.value] = recipient
                        updateCounts()
                    } else {
                        selectedCourses.remove(recipient.value)
                        unselectedCourses[recipient.value] = recipient
                        updateCounts()
                    }
                }
            })
            findViewById<RecyclerView>(ViewIds.id.rv_courses).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.id.rv_courses).adapter = coursesAdapter
            findViewById<LinearLayout>(ViewIds.id.ll_course_header).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.id.rv_courses).visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.id.tv_course_view_all).setOnClickListener { openRecipientDetails("course") }
        updateCounts()
    }

    /**
     * Uses the same keys that onRecipientsLoaded reads, so an intent carrying these extras
     * restores this state on a later launch.
     */
    private fun submitSelection() {
        val intent = Intent()
        intent.putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)
        intent.putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
        intent.putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", toRecipientList(selectedBatches))
        intent.putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", toRecipientList(selectedCourses))
        intent.putParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY", toRecipientList(unselectedBatches))
        intent.putParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY", toRecipientList(unselectedCourses))
        // May be the empty default model when no app-downloads recipient is checked.
        intent.putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloadsRecipient)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Request code 143 is matched in onActivityResult; any other recipientType returns without
     * starting the screen.
     */
    private fun openRecipientDetails(recipientType: String) {
        val intent = Intent(this, RecipientDetailsActivity::class.java)
        when (recipientType) {
            "batch" -> intent.putExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedBatches) as Serializable)
            "course" -> intent.putExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedCourses) as Serializable)
            else -> return
        }
        intent.putExtra("PARAM_RECIPIENT_TYPE", recipientType)
        startActivityForResult(intent, 143)
    }

    /**
     * The order follows HashMap iteration, not the adapter's display order.
     */
    private fun toRecipientList(map: HashMap<Int, RecipientModel>): ArrayList<RecipientModel> {
        val list = arrayListOf<RecipientModel>()
        for (element in map) {
            element.value?.let { list.add(it) }
        }
        return list
    }

    /**
     * Duplicate values collapse so that the later element wins; e.g. [a(5), b(5)] gives {5: b},
     * and a null list gives an empty map.
     */
    private fun toRecipientMap(list: ArrayList<RecipientModel>?): HashMap<Int, RecipientModel> {
        val map = hashMapOf<Int, RecipientModel>()
        list ?: return map
        for (element in list) {
            map[element.value] = element
        }
        return map
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no result data, current selections stay as they are.
        data ?: return
        when (requestCode) {
            143 -> {
                if (data.hasExtra("PARAM_RECIPIENT_TYPE")) {
                    when (data.getStringExtra("PARAM_RECIPIENT_TYPE")) {
                        "batch" -> {
                            if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                                val selectedHashMap = data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")
                                // The map is replaced before the merge, so updateCounts inside the
                                // merge path already sees the new selection.
                                selectedBatches = toRecipientMap(selectedHashMap)
                                applyRecipientResult("batch", data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
                            }
                            // Without this extra the existing unselected map is kept as it is.
                            if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                                val unselectedHashMap = data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY")
                                unselectedBatches = toRecipientMap(unselectedHashMap)
                            }
                            // The flag keeps its previous value when the extra is absent.
                            if (data.hasExtra("PARAM_ALL_SELECTED")) {
                                allBatchesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                            }
                        }
                        "course" -> {
                            if (data.hasExtra("PARAM_SELECTED_ARRAY")) {
                                val selectedHashMap = data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")
                                selectedCourses = toRecipientMap(selectedHashMap)
                                applyRecipientResult("course", data.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))
                            }
                            if (data.hasExtra("PARAM_UNSELECTED_ARRAY")) {
                                val unselectedHashMap = data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY")
                                unselectedCourses = toRecipientMap(unselectedHashMap)
                            }
                            if (data.hasExtra("PARAM_ALL_SELECTED")) {
                                allCoursesSelected = data.getIntExtra("PARAM_ALL_SELECTED", 0)
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Passes the list as mergeList with isMerge true, so the setup methods take their merge path;
     * any other s does nothing.
     */
    private fun applyRecipientResult(s: String, list: java.util.ArrayList<RecipientModel>?) {
        when (s) {
            "batch" -> {
                setupBatches(true, null, list)
            }
            "course" -> {
                setupCourses(true, null, list)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        // The single menu option is retitled so that it works as the clear action.
        menu.findItem(R.id.option_1).title = "CLEAR"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
                // Does not return early, so the call also falls through to
                // super.onOptionsItemSelected.
                clearSelections()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets every selection and flag, then reloads from the server; because isCleared is now set,
     * the rebuilt sections get no restored checks from the intent or saved maps.
     */
    fun clearSelections() {
        selectedBatches = hashMapOf()
        selectedCourses = hashMapOf()
        unselectedBatches = hashMapOf()
        unselectedCourses = hashMapOf()
        appDownloadsRecipient = RecipientModel()
        allBatchesSelected = 0
        allCoursesSelected = 0
        isCleared = true
        presenter.loadRecipients()
    }

}
