/*
 * Adapter for a list of FeeTransaction rows. Its constructor position is handed to every
 * InstalmentViewHolder to pick the unpaid, upcoming or paid display. Callers fill the public
 * instalments list directly, and the item count follows its size.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.edut.R

class InstalmentsAdapter(private val position: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val instalments = ArrayList<FeeTransaction>(0)
    private var listener: OnInstalmentClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        viewHolder = createInstalmentViewHolder(parent, viewType)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createInstalmentViewHolder is the only holder factory.
        bindViewHolder(holder as InstalmentViewHolder, position)
    }

    override fun getItemCount(): Int {
        return instalments.size
    }

    /**
     * Holders copy the listener when they are created, so set it before the list is laid out; a
     * later call reaches only holders created afterwards.
     */
    fun setListener(listener: OnInstalmentClickListener?) {
        this.listener = listener
    }

    fun createInstalmentViewHolder(parent: ViewGroup, viewType: Int): InstalmentViewHolder {
        val viewHolder: InstalmentViewHolder
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_user_profile_installment_item, parent, false)
        // position here is the constructor value, not a row index.
        viewHolder = InstalmentViewHolder(v, position, listener)
        return viewHolder
    }

    fun bindViewHolder(holder: InstalmentViewHolder, position: Int) {
        holder.bind(instalments[position])
    }
    interface OnInstalmentClickListener {
        fun onInstalmentClick(feeTransaction: FeeTransaction)
    }

}
