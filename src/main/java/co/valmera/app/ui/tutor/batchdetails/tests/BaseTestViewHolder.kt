/*
 * Base holder for test list rows; each subclass binds one TestListItemModel to a listener.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: TestListItemModel, listener: TestItemListener)
}
