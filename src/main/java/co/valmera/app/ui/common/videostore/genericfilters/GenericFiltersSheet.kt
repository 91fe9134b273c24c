/*
 * The sheet keeps the screen's own FilterItem objects, so every choice edits them in place; only
 * the list is copied when Apply hands it back. FilterAdapter shows the list and calls back here
 * for See all and Clear. The all-options result returns through onActivityResult, matched by
 * request code and the POSITION extra, and every change is pushed to the adapter again with
 * setFilters.
 */
package co.valmera.app.ui.common.videostore.genericfilters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The bottom sheet in which a list screen's filters (from getGenericFilters) are chosen. The
 * screen hands its FilterItems in with setFilterItems; choices are made on those same items, and
 * Apply gives them back to the listener. Clear empties every choice; "See all" opens the filter's
 * full option list (AllFiltersActivity) and takes the ids chosen there.
 */
class GenericFiltersSheet : BottomSheetDialogFragment(), FilterAdapter.FilterHeaderListener {

    interface FiltersListener {
        fun setFilters(filters: ArrayList<FilterItem>)
    }

    private var listener: FiltersListener? = null
    /**
     * Holds the same FilterItem objects the caller passed, not copies, so choices made here change
     * the caller's items even if Apply is never tapped.
     */
    private val items = ArrayList<FilterItem>()
    /**
     * Created with the sheet, so setFilterItems can fill it before the view exists; the
     * RecyclerView is attached to it in onViewCreated.
     */
    private val adapter = FilterAdapter(this)

    fun setFiltersListener(listener: FiltersListener) {
        this.listener = listener
    }

    fun setFilterItems(filters: ArrayList<FilterItem>) {
        // Clearing first makes a second call replace the filters rather than append to them.
        items.clear()
        items.addAll(filters)
        adapter.setFilters(items)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_generic_filters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_generic_filters).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@GenericFiltersSheet.adapter
        }
        view.findViewById<Button>(R.id.btn_apply_filters).setOnClickListener {
            // Hands over a new list of the same items, so later changes to the sheet's list do not
            // alter the listener's list, though changes to the items themselves do.
            listener?.setFilters(ArrayList(items))
            dismiss()
        }
    }

    override fun onSeeAllClicked(position: Int, genericFilter: FilterItem) {
        // selectedIds goes through the getter, so a filter with no choice yet sends an empty map
        // rather than null.
        val intent = Intent(requireContext(), AllFiltersActivity::class.java)
            .putExtra("EXTRA_TYPE_ID", genericFilter.id)
            .putExtra("EXTRA_TITLE", genericFilter.name)
            .putExtra("EXTRA_TYPE", genericFilter.type)
            .putExtra("SELECTED_IDS", genericFilter.selectedIds)
            .putExtra("POSITION", position)
        // The position travels out and back in the result so the returned ids reach the right
        // filter.
        startActivityForResult(intent, REQUEST_ALL_FILTERS)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this sheet's request with an OK result and data goes on; a cancel leaves the
        // filter's choice as it was.
        if (requestCode != REQUEST_ALL_FILTERS || resultCode != Activity.RESULT_OK || data == null) return
        val position = data.getIntExtra("POSITION", -1)
        // A missing extra, or one of another type, ends here with no change.
        val selected = data.getSerializableExtra("SELECTED_IDS") as? HashMap<Int, NameId> ?: return
        // A position of -1 or one past the list finds no item and changes nothing, but the adapter
        // is still given the list again.
        items.getOrNull(position)?.selectedIds = selected
        adapter.setFilters(items)
    }

    override fun onClearClicked() {
        items.forEach {
            // Each filter's map is emptied in place; only min and max are reset, while selectedMin
            // and selectedMax keep their values.
            it.selectedIds.clear()
            it.min = 0
            it.max = 0
        }
        adapter.setFilters(items)
    }

    companion object {
        /**
         * Lets onActivityResult tell this sheet's result apart from any other request.
         */
        private const val REQUEST_ALL_FILTERS = 301
    }
}
