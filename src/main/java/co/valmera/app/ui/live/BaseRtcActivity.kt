/*
 * Base activity that registers a listener on the content root in onCreate and calls onLayoutReady
 * once, after the first global layout pass, when views have been measured. It also reads the
 * display metrics and density on creation.
 */
package co.valmera.app.ui.live

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.live.utils.ScreenUtils

abstract class BaseRtcActivity : BaseActivity() {
    private var displayDensity: Int = 0
    private val mDisplayMetrics = DisplayMetrics()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayoutListener()
        loadDisplayMetrics()
        loadDeviceDensity()
    }

    private fun setupLayoutListener() {
        val root = findViewById<View>(android.R.id.content)
        val treeObserver = root.viewTreeObserver
        treeObserver.addOnGlobalLayoutListener(LayoutListener(root, this))
    }

    private fun loadDisplayMetrics() {
        windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
    }

    private fun loadDeviceDensity() {
        displayDensity = ScreenUtils.getDisplayDensity(this)
    }

    /**
     * Empty by default; override to act once views have their sizes.
     */
    protected open fun onLayoutReady() {}

    internal class LayoutListener(private val root: View, private val activity: BaseRtcActivity) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removing the listener before the callback keeps onLayoutReady from running again on
            // later layout passes.
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            activity.onLayoutReady()
        }
    }
}
