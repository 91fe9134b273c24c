/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter. Vertical drags call onItemMove, and
 * selection changes call onItemStateChanged so the adapter can react when a drag starts or ends.
 * Swiping is turned off, so onSwiped has nothing to handle.
 */
package co.valmera.app.utils.itemtouch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Lets a row be long-pressed and dragged up or down; the adapter moves it. */
class DragSwipeCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    /**
     * Drag flags are UP or DOWN and swipe flags are 0, so rows move only vertically and onSwiped
     * never runs.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    /**
     * The adapter's return tells ItemTouchHelper whether the move happened; true lets the drag
     * carry on from the new position.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        adapter.onItemMove(viewHolder, target)

    /**
     * Required by the base class and left empty, since no swipe direction is enabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The super call keeps ItemTouchHelper's default handling before the adapter sees the new
        // state. viewHolder is null when the drag ends with ACTION_STATE_IDLE.
        super.onSelectedChanged(viewHolder, actionState)
        adapter.onItemStateChanged(viewHolder, actionState)
    }
}
