/*
 * Lets the user pick several items from a list passed in through the launching intent, filter that
 * list by name, and send the choice back as the activity result. onCreate reads the
 * "extra_selectable_items" and "extra_selected_items" lists and hands them to a SelectableAdapter.
 * It also wires a search box whose text goes through a PublishSubject, debounced for 750 ms, into
 * adapter.filter. The adapter owns the live selection in its map, and the done button copies that
 * map into selectedItems and returns both lists with RESULT_OK. Header, empty-view and button
 * visibility follow the row count the adapter reports after each filter.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MultipleSelectionActivity : BaseActivity() {

    private var searchEditText: EditText? = null
    private var disposable: Disposable? = null
    /**
     * Created in onCreate only after the text watcher is attached, so until then the watcher drops
     * text changes.
     */
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Full list from the intent; it becomes the adapter's data and is returned in the result as
     * received.
     */
    private var selectableItems: ArrayList<Selectable> = arrayListOf()
    /**
     * Starts as the caller's earlier selection and is overwritten from the adapter's map just
     * before returning.
     */
    private var selectedItems: ArrayList<Selectable> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_selection)

        // Without this extra both lists stay empty, and the header, empty view and button keep
        // their layout defaults.
        if (intent.hasExtra("extra_selectable_items")) {
            selectableItems =
                ArrayList(intent.getParcelableArrayListExtra<Selectable>("extra_selectable_items"))
            if (selectableItems.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_header).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_header).text =
                    "BATCHES (${selectableItems.size})"
                findViewById<LinearLayout>(R.id.ll_no_chat).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_btn_done).visibility = View.VISIBLE
                // Only the announcement type relabels the button to done and hides the filter row;
                // other types keep the layout's label and filters.
                if (intent.hasExtra("extra_type") && intent.getStringExtra("extra_type") == "TYPE_MULTI_ANNOUNCEMENT") {
                    findViewById<Button>(R.id.btn_create_batch_announcement).text =
                        getString(R.string.done)
                    findViewById<LinearLayout>(R.id.filters_layout).visibility = View.GONE
                }
            } else {
                findViewById<TextView>(R.id.tv_header).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_chat).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_btn_done).visibility = View.GONE
            }

        }
        if (intent.hasExtra("extra_selected_items")) {
            selectedItems =
                ArrayList(intent.getParcelableArrayListExtra<Selectable>("extra_selected_items"))
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            title = "Select Batches"
            setDisplayHomeAsUpEnabled(true)
        }
        // The adapter's init runs filter("") before setListener, so the first count callback comes
        // only with the first search.
        val adapter = SelectableAdapter(selectableItems)
        // Pre-selections are keyed by item id in the adapter's map, so an id already flagged
        // selected in the data is replaced, not duplicated.
        adapter.addSelectedItems(selectedItems)
        adapter.setListener(object : SelectableAdapter.SelectionCountListener {
            // count is the number of rows left after filtering, e.g. a query leaving 3 of 10 items
            // shows "BATCHES (3)", while 0 hides the header and done button and shows the empty
            // view.
            override fun onSelectionCountChanged(count: Int) {
                if (count > 0) {
                    findViewById<TextView>(R.id.tv_header).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_header).text =
                        "BATCHES ($count)"
                    findViewById<LinearLayout>(R.id.ll_no_chat).visibility = View.GONE
                    findViewById<Button>(R.id.btn_create_batch_announcement).visibility =
                        View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_header).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_chat).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_create_batch_announcement).visibility =
                        View.GONE
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)



        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (charSequence != null) { // empty query clears the filter
                    if (searchSubject != null) {
                        searchSubject?.onNext(charSequence.toString().trim())
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        searchSubject = PublishSubject.create()
        // Each emission restarts the 750 ms window, so typing "a" then "ab" quickly filters once
        // with "ab"; observeOn runs adapter.filter, which calls notifyDataSetChanged, on the main
        // thread.
        disposable =
            searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ query ->
                    adapter.filter(query)
                }, { throwable ->
                    throwable.printStackTrace()
                })

        this.findViewById<Button>(R.id.btn_create_batch_announcement).setOnClickListener {
            selectedItems.clear()
            // Reads the whole selection map rather than just the visible rows, so items hidden by
            // the current filter stay selected; the map's iteration order does not follow the list
            // order.
            val selectedSet = adapter.getSelectedMap().entries
            for (entry in selectedSet) {
                selectedItems.add(entry.value)
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("extra_selectable_items", selectableItems)
            intent.putParcelableArrayListExtra("extra_selected_items", selectedItems)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
        searchEditText?.setOnClickListener {
            searchEditText?.isEnabled = true
        }

    }

    /**
     * The Up arrow leaves through onBackPressed, which this class does not pair with setResult, so
     * only the done button returns RESULT_OK with data.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {}

    /**
     * No view model backs this screen.
     */
    override fun createPresenter(): BaseViewModel? = null
}
