/*
 * Creates one plain View per pager page in setViewPager, then colours them through select. Each
 * dot gets a new oval GradientDrawable: the first colour for the current page, the second for
 * every other page. After that the pager drives it through a page-change listener that calls
 * select on each newly selected page. The number of dots is fixed when setViewPager runs.
 */
package co.valmera.app.ui.common.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/** A row of dots under a pager, one a page, the current one filled. */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(pager: ViewPager?) {
        // A null pager, or one without an adapter, returns before anything changes and keeps any
        // dots from before.
        val count = pager?.adapter?.count ?: return
        removeAllViews()
        // This is 8 dp in pixels, and each dot gets half of it as margin on both sides; at density
        // 2 the dots are 16 px wide with 16 px between them.
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        // Colours the dots for the page already shown, since the listener fires only on later
        // changes.
        select(pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    private fun select(position: Int) {
        // A position outside 0 until childCount leaves every dot in the second colour.
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.parseColor("#1A73E8") else Color.parseColor("#BDBDBD"))
            }
        }
    }
}
