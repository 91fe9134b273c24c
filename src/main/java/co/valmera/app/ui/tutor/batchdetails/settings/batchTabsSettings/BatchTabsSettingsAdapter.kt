/*
 * Shows a batch's tabs as draggable rows with an on/off switch and edits the list it was given in
 * place. Toggling writes 1 or 0 into the tab's isActive. Drag moves arrive through the
 * ItemTouchHelperAdapter methods and remove and reinsert the tab object in the same list, which
 * the activity reads back through tabsList when saving. Rows whose id equals Int.MAX_VALUE are
 * drawn dimmed and disabled, with no switch.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.itemtouch.ItemTouchHelperAdapter
import co.valmera.edut.R

class BatchTabsSettingsAdapter(val context: Context, val batchtabs: ArrayList<BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel>) : RecyclerView.Adapter<BatchTabsSettingsAdapter.BatchTabViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Holds the last non-null holder passed to onItemStateChanged, which is reused when a later
     * call passes null.
     */
    private var holder: RecyclerView.ViewHolder? = null
    var batchType : String = "OFFLINE"
    val tabsList
        get() = batchtabs

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BatchTabViewHolder {
        return BatchTabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch_tabs, parent, false))
    }

    override fun onBindViewHolder(holder: BatchTabViewHolder, i: Int) {
        val model = batchtabs[i]
        val id = model.id
        // The listener is cleared first so a recycled holder's earlier listener is not fired by
        // the isChecked writes below.
        holder.switch.setOnCheckedChangeListener(null)

        // A null id, or any id other than Int.MAX_VALUE, gets an enabled row with a working
        // switch.
        if (id == null || id != Int.MAX_VALUE) {
            holder.parentLayout.isEnabled = true
            holder.parentLayout.alpha = 1.0.toFloat()
            holder.switch.visibility = View.VISIBLE
            holder.icon.visibility = View.GONE
            holder.switch.isChecked = model.isActive != null && model.isActive == 1
            // The listener reads the row's current adapter position when toggled.
            holder.switch.setOnCheckedChangeListener { _, isChecked ->
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) onItemToggled(pos, isChecked)
            }
        } else {
            holder.parentLayout.isEnabled = false
            holder.parentLayout.alpha = 0.5.toFloat()
            holder.switch.visibility = View.GONE
        }

        holder.label.isAllCaps = true
        holder.label.text = model.label
        holder.switch.isChecked = model.isActive == null || model.isActive != 0
    }

    /**
     * Writes the switch state into the tab at adapter position i as isActive 1 or 0, after logging
     * an online or offline event chosen by batchType.
     */
    private fun onItemToggled(i: Int, isChecked: Boolean) {
        if (batchType == "ONLINE")
        AppConstants.logEvent(context, "Edit tabs click - online")
        else
        AppConstants.logEvent(context, "Edit tabs click - offline")
        if (isChecked) {
            batchtabs[i].isActive = 1
            return
        }
        batchtabs[i].isActive = 0
    }

    override fun getItemCount(): Int {
        return batchtabs.size
    }

    inner class BatchTabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView
        private val indicatorView: View
        private val iconView: ImageView
        val parentLayout: LinearLayout
        private val switchView: Switch

        val label: TextView
            get() = labelView

        val icon: ImageView
            get() = iconView

        val switch: Switch
            get() = switchView

        init {
            parentLayout = itemView.findViewById(R.id.ll_batch_tabs_parent)
            labelView = itemView.findViewById(R.id.tv_batch_tabs_label)
            indicatorView = itemView.findViewById(R.id.v_batch_tabs_indicator)
            iconView = itemView.findViewById(R.id.iv_batch_tabs_icon)
            switchView = itemView.findViewById(R.id.switch_batch_tab)
            parentLayout.setBackgroundResource(R.drawable.shape_rectangle_elevated)
        }
    }

    override fun onItemMove(fromPosition: RecyclerView.ViewHolder, toPosition: RecyclerView.ViewHolder): Boolean {
        // The moved tab is read before removal, since the list shifts once it is taken out.
        val prevModel = batchtabs[fromPosition.adapterPosition]
        if (fromPosition != toPosition) {
            // The tab is removed, then inserted at the target index: moving index 0 to 2 in [A, B,
            // C] gives [B, C] and then [B, C, A].
            batchtabs.removeAt(fromPosition.adapterPosition)
            batchtabs.add(toPosition.adapterPosition, prevModel)
            // Tells the RecyclerView that the row moved, so it animates the move instead of
            // rebinding every row.
            notifyItemMoved(fromPosition.adapterPosition, toPosition.adapterPosition)
        }
        // Always reports the move as accepted.
        return true
    }



    override fun onItemStateChanged(viewHolder: RecyclerView.ViewHolder?, i: Int) {
        var itemView: View
        if (viewHolder != null) {
            this.holder = viewHolder
        }
        // Edits the stored row's views directly; a later onBindViewHolder on an active tab sets
        // the icon back to GONE.
        itemView = holder!!.itemView

        // hide the drag handle when i is 0, show it otherwise
        if (i == 0) {
            itemView.findViewById<View>(R.id.v_batch_tabs_indicator).visibility = View.GONE
            itemView.findViewById<View>(R.id.iv_batch_tabs_icon).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_batch_tabs_icon).setImageResource(R.drawable.ic_hamburger_menu)
            itemView.findViewById<View>(R.id.v_batch_tabs_indicator).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.iv_batch_tabs_icon).visibility = View.VISIBLE
        }
    }
}
