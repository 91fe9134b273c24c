/*
 * Builds each page as a new ImageView that shows imageIds[position] scaled to fit. It adds the
 * view to the pager's container and returns the view itself as the page's key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same view. The page count is
 * the list's size, read each time the pager asks.
 */
package co.valmera.app.ui.common.utils.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/** The onboarding pager's pages: one picture each (the screen shows the texts itself). */
class OnboardingPagerAdapter(private val context: Context, private val imageIds: ArrayList<Int>) : PagerAdapter() {

    override fun getCount(): Int = imageIds.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setImageResource(imageIds[position])
        // Under PagerAdapter the adapter, not the pager, puts the page into the container; the
        // pager only keeps the returned key.
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
