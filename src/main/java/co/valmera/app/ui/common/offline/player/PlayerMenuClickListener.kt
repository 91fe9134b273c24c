/*
 * Click listener for popup menu entries. It turns the clicked view's id into a list position by
 * subtracting idOffset, highlights the clicked entry and then runs the action on the data found
 * for that position. The highlight paints every TextView in the popup's menu container white and
 * then paints the selected one colorPrimary.
 */
package co.valmera.app.ui.common.offline.player

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.ViewIds
import co.valmera.edut.R

class PlayerMenuClickListener<Data>(
    private val dataProvider: (position: Int) -> Data,
    private val action: (data: Data) -> Unit,
    private val idOffset: Int,
    private val popupWindow: PopupWindow?
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // For example, with idOffset 100, a view with id 103 gives position 3. A null view ends
        // the click with no action.
        val position = (view?.id ?: return) - idOffset
        collectMenuItems(view)
        action(dataProvider(position))
    }

    private fun collectMenuItems(view: View) {
        val menuItems = arrayListOf<TextView>()
        // If there is no popup or no container, nothing is recoloured, but the action still runs.
        val layout = popupWindow?.contentView?.findViewById<LinearLayout>(ViewIds.Id.menu_container)
        if (layout != null) {
            for (i in 0 until layout.childCount) {
                layout.getChildAt(i)?.let {
                    if (it is TextView) {
                        menuItems.add(it)
                    }
                }
            }
            // If the clicked view is not a TextView, every item is reset to white and none is
            // marked.
            highlightSelected(view as? TextView, menuItems)
        }
    }

    private fun highlightSelected(selectedView: TextView?, menuItems: List<TextView>) {
        menuItems.forEach {
            val currentText = SpannableString(it.text)
            currentText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        it.context,
                        R.color.white
                    )
                ), 0, currentText.length, 0
            )
            it.text = currentText
        }
        selectedView?.run {
            val currentText = SpannableString(text)
            // The span covers the whole text, from 0 to its length, so the full label takes the
            // colour.
            currentText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                ), 0, text.length, 0
            )
            text = currentText
        }
    }
}
