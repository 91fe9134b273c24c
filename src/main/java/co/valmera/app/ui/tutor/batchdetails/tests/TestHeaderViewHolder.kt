/*
 * Shows a section title row in the test list: the adapter creates it for the header view type, and
 * bind writes the header model's text into the title view.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.valmera.app.AppResources.ViewIds
import co.valmera.edut.R

class TestHeaderViewHolder(view: View): BaseTestViewHolder(view) {

    companion object {

        fun create(parent: ViewGroup): TestHeaderViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_batch_test_title, parent, false)
            return TestHeaderViewHolder(view)
        }
    }

    override fun bind(uiModel: TestListItemModel, interactionListener: TestItemListener) {
        // Any other model type hides the whole row instead of leaving a blank title.
        if (uiModel is TestListHeaderModel) {
            itemView.findViewById<TextView>(ViewIds.tv_header_text).text = uiModel.headerText
        } else {
            itemView.visibility = View.GONE
        }
    }

}
