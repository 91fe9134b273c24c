/*
 * Binds a list of co-owner settings to rows that each show a name and an on/off switch. Each
 * toggle is written back into the shared list as 1 or 0 and reported to the listener passed in.
 * The screen sets an archive flag through setIsArchive, which rebinds every row and disables the
 * switches while the flag is 1. When the hosting context is a BatchSettingsActivity whose
 * canChangeSettings returns false, a toggle leaves the model untouched and the listener is not
 * called.
 */
package co.valmera.app.ui.tutor.batchdetails.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.edut.R

class BatchCoownerSettingsAdapter(context : Context, val batchSettingsList : ArrayList<BatchCoownerSettingsModel>, private val batchSettingsListner: BatchCoownerSettingsListener) : RecyclerView.Adapter<BatchCoownerSettingsAdapter.BatchCoownerViewHolder>() {
    val mContext : Context = context
    private val inflater : LayoutInflater
    /**
     * A value of 1 disables every switch at bind time; any other value leaves them enabled.
     */
    private var isArchive = 0

    init {
        this.inflater = LayoutInflater.from(context)
    }

    interface BatchCoownerSettingsListener {
        fun onSettingChanged(item: BatchCoownerSettingsModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BatchCoownerViewHolder {
        return BatchCoownerViewHolder(inflater.inflate(R.layout.item_batch_tabs, parent, false))
    }


    override fun onBindViewHolder(holder: BatchCoownerViewHolder, i: Int) {
        val batchSettingsModel = batchSettingsList[i]

        holder.icon.visibility = View.GONE
        holder.switch.visibility = View.VISIBLE
        holder.label.text = batchSettingsModel.name
        // Clearing the old listener first stops the next line's isChecked write from firing the
        // listener left over from a row this recycled holder showed before.
        holder.switch.setOnCheckedChangeListener(null)
        // Only a value of exactly 1 shows as on; 0 or any other number shows as off.
        holder.switch.isChecked = batchSettingsModel.value == 1
        holder.label.setTextColor(mContext.resources.getColor(R.color.black))

        holder.switch.setOnCheckedChangeListener { _, isChecked ->

        // Ignore the change when the settings screen does not allow it
        if (mContext is BatchSettingsActivity && !mContext.canChangeSettings()) return@setOnCheckedChangeListener

        if (isChecked) {
            batchSettingsModel.value = 1 // Save value as 1
        } else {
            batchSettingsModel.value = 0 // Save value as 0
        }

            // Passes the list item at the bind-time position i, after its value field has been
            // updated above.
            batchSettingsListner.onSettingChanged(batchSettingsList[i])
        }

        holder.switch.isEnabled = isArchive != 1
    }

    fun setIsArchive(isArchive : Int) {
        this.isArchive = isArchive
        // Switch enablement is applied only in onBindViewHolder, so every row must be rebound for
        // the new flag to show.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return batchSettingsList.size
    }

    inner class BatchCoownerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val parentLayout: LinearLayout = itemView.findViewById(R.id.ll_batch_tabs_parent)
        private val labelView: TextView = itemView.findViewById(R.id.tv_batch_tabs_label)
        private val indicatorView: View = itemView.findViewById(R.id.v_batch_tabs_indicator)
        private val iconView: ImageView = itemView.findViewById(R.id.iv_batch_tabs_icon)
        private val switchView: Switch = itemView.findViewById(R.id.switch_batch_tab)

        val label: TextView
            get() = labelView
        val icon: ImageView
            get() = iconView

        val switch: Switch
            get() = switchView

        init {
            parentLayout.setBackgroundResource(R.drawable.shape_rectangle_elevated)
            itemView.setOnClickListener(View.OnClickListener { view -> onItemClick(view) })

        }

        private fun onItemClick(view: View) {
            if (adapterPosition == -1) {
                return
            }
        }
    }
}
