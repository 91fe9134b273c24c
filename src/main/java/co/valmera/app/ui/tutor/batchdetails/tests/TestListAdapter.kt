/*
 * Backs the batch test RecyclerView with a mixed list of header and content models. Each item's
 * viewType order picks the holder type at creation, and binding hands every holder the shared
 * TestItemListener.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class TestListAdapter(data: MutableList<TestListItemModel>, private val interactionListener: TestItemListener) :
    RecyclerView.Adapter<BaseTestViewHolder>() {

    /**
     * items is the same list object passed in, so submitList also changes the caller's list.
     */
    private var items: MutableList<TestListItemModel> = data

    override fun getItemViewType(position: Int) = items[position].viewType.order

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseTestViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, interactionListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseTestViewHolder {
        return when (viewType) {
            // Any order other than Header or Content throws here.
            TestListViewType.Header.order -> TestHeaderViewHolder.create(parent)
            TestListViewType.Content.order -> TestItemViewHolder.create(parent)
            else -> throw IllegalStateException("Unknown ViewType Received $viewType")
        }
    }

    fun submitList(newDataSet: List<TestListItemModel>) {
        items.clear()
        items.addAll(newDataSet)
        // Each refresh redraws every row, with no per-item change tracking.
        this.notifyDataSetChanged()
    }
}
