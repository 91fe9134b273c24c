/*
 * Declares the callbacks for rows dragged to new places: onItemMove gets the moving row's holder
 * and its target's holder, and returns a Boolean.
 */
package co.valmera.app.utils.itemtouch

import androidx.recyclerview.widget.RecyclerView

/** A list whose rows are dragged to new places. */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: RecyclerView.ViewHolder, toPosition: RecyclerView.ViewHolder): Boolean

    /** A drag started (actionState ItemTouchHelper.ACTION_STATE_DRAG) or ended (0). */
    fun onItemStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int)
}
