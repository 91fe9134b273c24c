/*
 * Shows each string of rows in the platform's simple_list_item_1 layout, whose root is a TextView;
 * that is why itemView is cast to one. onClick may be null, which leaves the rows inert.
 */
package co.valmera.app.ui.common.utils.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of one line of text a row; a tap on a row is handed on with its position. */
class TextRowAdapter(private val rows: List<String>, private val onClick: ((Int) -> Unit)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = rows[position]
        // adapterPosition is read at tap time, not bind time, so after an insert or removal the
        // callback still gets the row's current index. It is -1 (NO_POSITION) while the row is
        // being removed.
        holder.itemView.setOnClickListener { onClick?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount() = rows.size
}
