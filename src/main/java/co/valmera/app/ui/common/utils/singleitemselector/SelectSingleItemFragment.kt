/*
 * In onViewCreated, loads its items from the param_items argument into a single-choice ListView of
 * names. The pick is kept in selectedItem, which a row tap or setSelectedItem writes and the host
 * reads through getSelectedItem. showSelection ticks the row whose itemId matches selectedItem. It
 * runs from setSelectedItem and at the end of onViewCreated, so a pick set before the view exists
 * appears once the list is built. The submit button only calls onSubmit.
 */
package co.valmera.app.ui.common.utils.singleitemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R

/**
 * A list to pick one item from, with a submit button that tells the listener; the picked item is
 * read with getSelectedItem (null while nothing is picked).
 */
class SelectSingleItemFragment : Fragment() {

    private var items: ArrayList<Selectable> = ArrayList()
    private var selectedItem: Selectable? = null
    private var onSubmit: (() -> Unit)? = null
    /**
     * Null until onViewCreated, so showSelection skips the tick when it is called before the view
     * exists.
     */
    private var list: ListView? = null

    fun setOnSubmitListener(listener: () -> Unit) {
        onSubmit = listener
    }

    fun getSelectedItem(): Selectable? = selectedItem

    fun setSelectedItem(item: Selectable) {
        // Prefers the list's own instance with the same itemId, so getSelectedItem returns an
        // element of items. Before items are loaded, or when no id matches, the argument itself is
        // kept.
        selectedItem = items.firstOrNull { it.itemId == item.itemId } ?: item
        showSelection()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_select_single_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // items is replaced on each view creation; an earlier pick still shows, because
        // showSelection compares by itemId, not by identity.
        items = arguments?.getParcelableArrayList<Selectable>(ARG_ITEMS) ?: ArrayList()
        val list = view.findViewById<ListView>(R.id.lv_items)
        this.list = list
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // Names are listed in items' order, so a list position is also an index into items.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, items.map { it.itemName })
        // A tap only records the item; under CHOICE_MODE_SINGLE the ListView ticks the row itself
        // and unticks the previous one.
        list.setOnItemClickListener { _, _, position, _ -> selectedItem = items[position] }
        view.findViewById<Button>(R.id.b_submit).setOnClickListener { onSubmit?.invoke() }
        showSelection()
    }

    private fun showSelection() {
        val position = items.indexOfFirst { it.itemId == selectedItem?.itemId }
        // When no item shares the pick's itemId, position is -1 and no row is ticked.
        if (position >= 0) list?.setItemChecked(position, true)
    }

    companion object {
        const val TAG = "SelectSingleItemFragment"
        private const val ARG_ITEMS = "param_items"

        fun newInstance(items: ArrayList<out Selectable>, isSearchable: Boolean, showSubmit: Boolean): SelectSingleItemFragment {
            val fragment = SelectSingleItemFragment()
            fragment.arguments = Bundle().apply {
                // The copy gives the list the ArrayList<Selectable> type that
                // putParcelableArrayList needs, and the Bundle then holds the items as
                // Parcelables.
                putParcelableArrayList(ARG_ITEMS, ArrayList<Selectable>(items))
                putBoolean("param_searchable", isSearchable)
                putBoolean("param_show_submit", showSubmit)
            }
            return fragment
        }
    }
}
