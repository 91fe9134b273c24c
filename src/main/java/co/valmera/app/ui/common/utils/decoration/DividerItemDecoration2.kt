/*
 * Reserves the divider's intrinsic height under every item but the adapter's last in
 * getItemOffsets. onDraw then paints the divider into that gap, across the list's width inside its
 * left and right padding. Both steps use intrinsicHeight, so the gap and the drawing are the same
 * height.
 */
package co.valmera.app.ui.common.utils.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws the divider drawable below every row but the last. */
class DividerItemDecoration2(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Compares adapter positions with state.itemCount: in a 5-item list, positions 0 to 3 get
        // the gap and 4 does not.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = divider.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Loops over the attached children, not adapter positions, and draws under each one except
        // the last attached child; each divider starts at child.bottom, the top of the gap
        // getItemOffsets left.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
