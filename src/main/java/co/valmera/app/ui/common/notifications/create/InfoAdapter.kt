/*
 * Shows a list of strings in a RecyclerView. Each entry gets one item_sms_info row, and its text
 * goes into that row's info_tv view. The count and the content both come straight from the list
 * given at construction.
 */
package co.valmera.app.ui.common.notifications.create

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.edut.R

class InfoAdapter(private val infoList: List<String>) : RecyclerView.Adapter<InfoAdapter.InfoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sms_info, parent, false)
        return InfoViewHolder(itemView)
    }

    override fun getItemCount(): Int = infoList.size

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        holder.apply {
            infoTextView.text = infoList[position]
        }
    }

    inner class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The text view is looked up once per holder and reused each time the row is rebound.
         */
        val infoTextView: AppCompatTextView = itemView.findViewById(R.id.info_tv)
    }
}
