/*
 * Shows a list of NameId items to tick through SelectMultiItemAdapter, with one action button
 * below. newInstance puts the items, the single or multiple mode, the button text and the button's
 * visibility into arguments. Each time the view is created the list is rebuilt from those
 * arguments before the views are bound. The host's callbacks are stored first and used later: the
 * item listener goes straight onto the adapter, the done listener onto the button, and the action
 * callback runs once the view is ready.
 */
package co.valmera.app.ui.common.utils.multiitemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.edut.R

/**
 * A list of items to tick, several or (without multiple) one, and an action button (e.g. "Done").
 * Once its list is shown it fires the action callback, so the host can attach its item listener.
 */
class SelectMultiItemFragment : Fragment() {

    /**
     * This is the same list the adapter was given, so a change here shows once the adapter is
     * notified.
     */
    private val items = ArrayList<NameId>()
    private val adapter = SelectMultiItemAdapter(items)
    private var actionCallback: (() -> Unit)? = null
    private var doneListener: (() -> Unit)? = null

    fun setActionCallback(callback: () -> Unit) {
        actionCallback = callback
    }

    fun setOnDoneListener(listener: () -> Unit) {
        doneListener = listener
    }

    /**
     * The adapter exists from construction, so the listener can be set before the view is created.
     */
    fun setOnItemSelectListener(listener: SelectMultiItemAdapter.OnItemSelectListener) {
        adapter.listener = listener
    }

    /** A new item at the end of the list. */
    fun addItem(item: NameId) {
        items.add(item)
        // After add, the new item's index is size - 1.
        adapter.notifyItemInserted(items.size - 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_multi_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // Cleared first so a view created again does not show the arguments' items twice; anything
        // added before is replaced by the arguments' list.
        items.clear()
        args.getParcelableArrayList<NameId>(ARG_ITEMS)?.let { items.addAll(it) }
        // getBoolean gives false when the argument is absent, which means one tick at a time.
        adapter.multiple = args.getBoolean(ARG_MULTIPLE)
        view.findViewById<RecyclerView>(R.id.rv_items).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SelectMultiItemFragment.adapter
        }
        view.findViewById<Button>(R.id.btn_action).apply {
            text = args.getString(ARG_ACTION)
            // The button is GONE, not INVISIBLE, when hidden, so it takes no room.
            visibility = if (args.getBoolean(ARG_SHOW_ACTION)) View.VISIBLE else View.GONE
            setOnClickListener { doneListener?.invoke() }
        }
        // Runs last, so anything the host does here finds the list and button already set up.
        actionCallback?.invoke()
    }

    companion object {
        const val TAG = "SelectMultiItemFragment"
        private const val ARG_ITEMS = "items"
        private const val ARG_MULTIPLE = "multiple"
        private const val ARG_ACTION = "action"
        private const val ARG_SHOW_ACTION = "show_action"

        @JvmStatic
        fun newInstance(items: ArrayList<NameId>, multiple: Boolean, actionText: String, showAction: Boolean) =
            SelectMultiItemFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_ITEMS, items)
                    putBoolean(ARG_MULTIPLE, multiple)
                    putString(ARG_ACTION, actionText)
                    putBoolean(ARG_SHOW_ACTION, showAction)
                }
            }
    }
}
