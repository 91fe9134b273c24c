/*
 * Builds no layout: the view is a new FrameLayout with no children, made from the inflater's
 * context, so the tab keeps its position while showing nothing.
 */
package co.valmera.app.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.valmera.app.ui.base.BaseFragment

/** The student home's page for a tab screen the app does not know: an empty page that keeps the tabs in step. */
class PlaceholderFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}
