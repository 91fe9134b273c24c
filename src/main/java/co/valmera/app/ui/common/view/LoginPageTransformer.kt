/*
 * Maps each page's distance from the centre to a fade and a slight shrink.
 */
package co.valmera.app.ui.common.view

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** The login landing's onboarding pages fade and shrink a little as they slide away. */
class LoginPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Position 0 is the centred page and ±1 a page away: at 0.5 a page is 75% opaque and
        // scaled to 95%, and from one page on it stays at 50% and 90%.
        val offset = abs(position).coerceAtMost(1f)
        page.alpha = 1f - offset * 0.5f
        page.scaleX = 1f - offset * 0.1f
        page.scaleY = 1f - offset * 0.1f
    }
}
