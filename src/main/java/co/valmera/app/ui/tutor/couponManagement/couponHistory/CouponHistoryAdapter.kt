/*
 * Binds coupon history entries to timeline rows: each row shows a title, a text, a dot tinted by
 * the entry's colour and a date, with connecting lines above and below the dot. The activity
 * pushes a whole list through setHistoryList. Both getItemCount and bind read that same list, and
 * bind uses its size to decide which row is last.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryModel
import co.valmera.app.utils.ImageUtils2
import co.valmera.app.utils.ErrorLogger
import co.valmera.edut.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.row_coupon_history.view.*

class CouponHistoryAdapter(val context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    // Starts empty, so the list shows no rows until the first non-null list arrives.
    private var historyList = arrayListOf<CouponHistoryModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_coupon_history, parent, false))
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        holder as HistoryViewHolder
        holder.bind(historyList[position], position)
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    // Keeps a reference to the caller's list rather than a copy, and redraws every row; passing
    // null keeps the old rows.
    fun setHistoryList(historyList: ArrayList<CouponHistoryModel>?) {
        historyList?.let {
            this.historyList = it
            notifyDataSetChanged()
        }
    }

    inner class HistoryViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        fun bind(userHistory: CouponHistoryModel, position: Int) {

            val headingTextView = itemView.title!!
            val descriptionTextView = itemView.textDisplay!!
            val dateTv = itemView.updated_At!!
            val timeline = itemView.view_circle!!
            val view1 = itemView.upper_line!!
            val view2 = itemView.lower_line!!

            val background: Drawable =
                androidx.core.content.ContextCompat.getDrawable(context, R.drawable.shape_circle_color_primary)!!

            // The last item has no line below its circle
            if (position == historyList.size - 1) {
                view1.visibility = View.VISIBLE
                view2.visibility = View.INVISIBLE
            } else {
                view1.visibility = View.VISIBLE
                view2.visibility = View.VISIBLE
            }

            headingTextView.text = userHistory.getTitle().toString()
            descriptionTextView.text = userHistory.getText().toString()

            if (!userHistory.getColor().isNullOrEmpty()) {
                ImageUtils2.tintCircle(background, timeline, userHistory.getColor(), "#009AE0")
                // The date text is empty when updatedAt is null and Unlimited when it is the
                // string -1. Otherwise the string is read as epoch milliseconds, and a non-numeric
                // value makes toLong throw.
                val dateString = if (userHistory.getUpdatedAt() == null) ""
                else if (userHistory.getUpdatedAt() == "-1")
                    "Unlimited"
                else {
                    val dateInLong = userHistory.getUpdatedAt()?.toLong()
                    formatDate(dateInLong!!)
                }
                dateTv.text = dateString
            }
        }
    }

    // Formats milliseconds as a two-digit day, a short month name, a four-digit year and 12-hour
    // time with an AM/PM marker, using the device locale and default time zone; a new formatter is
    // made on each call.
    private fun formatDate(date: Long): String {

        val dateToConvert = Date(date)

        val pattern = "dd MMM, yyyy hh:mm aa"
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(dateToConvert)

    }
}
