/*
 * Shows a list of batches as rows, each with a name and a round selection marker, and lets the
 * user toggle one batch or all of them. The selection state lives on the BatchList objects
 * themselves. A tap on the circle or a call to selectAll flips their selected flag and redraws the
 * whole list, and onBindViewHolder reads the flag back to pick the filled or outlined circle.
 * Callers read the result through batches, which returns the same list the adapter changes, so it
 * reflects every toggle made so far.
 */
package co.valmera.app.ui.tutor.feemanagement.students.list.batchselect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R

class BatchSelectAdapter(private var context: Context, private var batchList: ArrayList<BatchList>) : RecyclerView.Adapter<BatchSelectAdapter.BatchViewHolder>() {

    /**
     * Built once from the constructor context; onCreateViewHolder dereferences it with !!, so it
     * must stay non-null.
     */
    private var inflater: LayoutInflater? = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        // The position always lies within getItemCount, which is the size of batchList.
        val item = batchList[position]

        holder.nameView.text = item.name

        // Filled green circle for a selected batch, outlined circle otherwise
        if (item.isSelected) {
            holder.selectedLayout.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_green, context))
        } else {
            holder.selectedLayout.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, context))
        }

        // Set click listener for toggling selection
        holder.selectedLayout.setOnClickListener {
            toggleSelection(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = inflater!!.inflate(R.layout.item_select_single, parent, false)
        return BatchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return batchList.size
    }

    private fun toggleSelection(item: BatchList) {
        // Toggle the selection state
        item.setIsSelected(!item.isSelected)

        // Update the view with the new state
        notifyDataSetChanged()
    }

    /**
     * selectAll(true) marks every batch and selectAll(false) clears every one. On an empty list no
     * flag changes, but a redraw is still requested.
     */
    fun selectAll(select: Boolean) {
        batchList.forEach { it.setIsSelected(select) }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list object, so the flags read here are the ones the rows display.
     */
    val batches: ArrayList<BatchList>
        get() = batchList

    inner class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        val selectedLayout = itemView.findViewById<RelativeLayout>(R.id.rl_selected)

        init {
            // Whole-row taps go to onItemClicked; selection changes come only from the circle
            // listener set in onBindViewHolder.
            itemView.setOnClickListener {
                onItemClicked(it)
            }
        }

        private fun onItemClicked(view: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
        }
    }
}
