/*
 * Rows are rebuilt from items whenever the view is created, or when setData runs on a sheet that
 * is shown, so data set before the view exists is applied in onViewCreated. The type given to
 * showOptions comes back with every click; without one, the fragment's own tag is sent. Every
 * click calls the listener's three item callbacks in turn.
 */
package co.valmera.app.ui.common.bottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import co.valmera.edut.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet of option rows (icon and text). The host keeps one and opens it with showOptions /
 * showItems, or shows it and then hands the rows to setData. A click goes to the listener with the
 * sheet's type tag; with dismissOnClick the sheet then closes itself.
 */
class BottomSheetDialog(
    private val manager: FragmentManager? = null,
    private val listener: BottomSheetListener? = null,
    private val dismissOnClick: Boolean = true
) : BottomSheetDialogFragment() {

    private var items: List<MyBottomSheetDTO?> = emptyList()
    private var type: String? = null

    fun showOptions(items: List<MyBottomSheetDTO?>, type: String?) {
        this.type = type
        setData(items)
        // Shows only when the sheet is not already added and a manager was given; with no manager,
        // the data is stored but nothing opens.
        if (!isAdded) show(manager ?: return, TAG)
    }

    fun showItems(items: List<MyBottomSheetDTO?>, type: String?) = showOptions(items, type)

    fun setData(items: List<MyBottomSheetDTO?>) {
        this.items = items
        view?.let { bindItems(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = bindItems(view)

    private fun bindItems(view: View) {
        val list = view.findViewById<LinearLayout>(R.id.ll_options)
        list.removeAllViews()
        // Null entries are skipped; each remaining item becomes one TextView row with its icon at
        // the start edge.
        for (item in items.filterNotNull()) {
            val row = layoutInflater.inflate(R.layout.item_bottom_sheet_option, list, false) as TextView
            row.text = item.title
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
            row.setOnClickListener {
                val tag = type ?: this.tag
                listener?.onBottomSheetItemClick(item, tag)
                listener?.onBottomSheetItemSelected(item, tag)
                listener?.onSheetItemSelected(item, tag)
                // isAdded skips a click on a sheet already removed. Dismissing with state loss
                // allowed means a dismiss after onSaveInstanceState does not throw.
                if (dismissOnClick && isAdded) dismissAllowingStateLoss()
            }
            list.addView(row)
        }
    }

    companion object {
        const val TAG = "BottomSheetDialog"
    }
}
