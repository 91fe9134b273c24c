/*
 * Binds recipient labels to chip rows and reports remove taps to the listener by position. The
 * owner removes the entry on its own side and calls setRecipients again. setRemovable shows or
 * hides every remove button by rebinding all rows.
 */
package co.valmera.app.ui.common.recipients.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.edut.R

/**
 * A notification's recipients as chips (e.g. "3 Batch(s)"). While removable, each chip has a
 * remove button that tells the listener the chip's position; the list itself changes only when the
 * owner sets it again.
 */
class RecipientsAdapter(
    private val context: Context,
    private var recipients: ArrayList<String>,
    private var removable: Boolean,
    private val listener: RecipientsAdapterListener
) : RecyclerView.Adapter<RecipientsAdapter.RecipientViewHolder>() {

    interface RecipientsAdapterListener {
        fun onRecipientRemoved(position: Int)
    }

    fun setRemovable(removable: Boolean) {
        this.removable = removable
        notifyDataSetChanged()
    }

    fun setRecipients(recipients: ArrayList<String>) {
        // The list is copied, so later changes to the caller's list stay out of the adapter until
        // it is set again.
        this.recipients = ArrayList(recipients)
        notifyDataSetChanged()
    }

    fun clearRecipients() {
        // Empties the adapter's list in place: the copy made by setRecipients or, if none was set
        // yet, the list the constructor got.
        recipients.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecipientViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recipient_chip, parent, false))

    override fun getItemCount() = recipients.size

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.name.text = recipients[position]
        holder.remove.visibility = if (removable) View.VISIBLE else View.GONE
        // The position is read at click time, not captured at bind time, so it stays right after
        // earlier chips have moved.
        holder.remove.setOnClickListener { listener.onRecipientRemoved(holder.adapterPosition) }
    }

    class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_recipient_name)
        val remove: ImageView = itemView.findViewById(R.id.iv_remove_recipient)
    }
}
