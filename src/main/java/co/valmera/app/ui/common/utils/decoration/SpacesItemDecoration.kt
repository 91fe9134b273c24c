/*
 * Sets offsets only and draws nothing: every item gets space pixels at its bottom, and in a grid
 * every item outside the last column also gets space at its right.
 */
package co.valmera.app.ui.common.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space between a list's rows: space pixels below each row (columns 1: a plain list), and between
 * columns as well in a grid of more columns.
 */
class SpacesItemDecoration(private val space: Int, private val columns: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
        // With columns 3, positions 0, 1, 3 and 4 get a right gap, while 2 and 5 do not, because
        // position % 3 is 2 in the last column. This holds when each item takes one span.
        if (columns > 1 && parent.getChildAdapterPosition(view) % columns != columns - 1) outRect.right = space
    }
}
