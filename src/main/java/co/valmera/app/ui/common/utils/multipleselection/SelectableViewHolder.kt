/*
 * Shows one selectable item as a name and a checkbox. Tapping anywhere on the row toggles the
 * checkbox, and the checkbox listener set in bind reports the new state to the adapter.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import co.valmera.edut.R

class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var checkBox: CheckBox? = null
    private var nameView: TextView? = null

    init {
        nameView = itemView.findViewById(R.id.tv_selectable_name)
        checkBox = itemView.findViewById(R.id.cb_selectable)

        itemView.setOnClickListener {
            toggleCheck()
        }
    }


    private fun toggleCheck() {
        checkBox?.let {
            it.isChecked = !it.isChecked
        }
    }

    fun bind(selectable: Selectable, isSelected: Boolean, listener: ItemSelectionListener) {
        nameView?.let {
            it.text = selectable.getItemName()
        }

        checkBox?.let {
            // Removed before the checked state is set, so a recycled row taking its new item's
            // state reports no change for either the old or the new item.
            it.setOnCheckedChangeListener(null)
        }
        checkBox?.let {
            it.isChecked = isSelected
        }

        checkBox?.let {
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                listener.onSelectionChanged(selectable, isChecked)
            }
        }
    }
}
