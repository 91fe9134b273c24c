/*
 * Shows price lines, each a label and an already formatted value, and setPriceDetails replaces the
 * whole list at once.
 */
package co.valmera.app.ui.common.recommendcourse.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.edut.R

/** The lines of an order's price: each label with its amount. */
class PriceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val prices = ArrayList<CourseCouponsModel.PriceItem>()

    fun setPriceDetails(list: ArrayList<CourseCouponsModel.PriceItem>) {
        // The items are copied into the adapter's own list, so the caller's list can change later
        // without touching the rows until it is set again.
        prices.clear()
        prices.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_price_line, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_price_label).text = prices[position].label
        // The value is shown exactly as the model holds it; no currency or number formatting
        // happens here.
        holder.itemView.findViewById<TextView>(R.id.tv_price_value).text = prices[position].value
    }

    override fun getItemCount() = prices.size
}
