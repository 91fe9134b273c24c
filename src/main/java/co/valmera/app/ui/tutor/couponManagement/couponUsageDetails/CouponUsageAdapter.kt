/*
 * Shows coupon redemptions in a RecyclerView, one row per redemption with student name, mobile,
 * amount paid, course names and redemption time. The owning screen pushes rows in through setItems
 * for a fresh list and addItems for a further page, and each call redraws the whole list. Tapping
 * a row hands that row's model back through RedemptionClickListener, so the adapter keeps no
 * selection state of its own.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CourseAttributesModel
import co.valmera.edut.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CouponUsageAdapter(private val context: Context, private val listener: RedemptionClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for all rows; after setItems it is the caller's own ArrayList, so later
     * addItems calls append to that same list object.
     */
    private var redeemModels = ArrayList<CouponRedemptionModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.coupon_usage_details_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(redeemModels[position])
        }
    }

    override fun getItemCount(): Int {
        return redeemModels.size
    }

    fun setItems(usageModels: ArrayList<CouponRedemptionModel>?) {
        // A null argument keeps the current rows, yet the list is still redrawn.
        usageModels?.let { redeemModels = it }
        notifyDataSetChanged()
    }

    fun addItems(usageModels: ArrayList<CouponRedemptionModel>?) {
        usageModels?.let { redeemModels.addAll(it) }
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(redeem: CouponRedemptionModel?) {

            itemView.findViewById<TextView>(R.id.studentName).text = redeem?.getUser()?.getName()
            itemView.findViewById<TextView>(R.id.studentNumber).text = redeem?.getUser()?.getMobile()

            itemView.findViewById<TextView>(R.id.courseAmount).text = "${context.getString(R.string.rupee_symbol)} ${redeem?.getDiscountedAmount()}"
            itemView.findViewById<TextView>(R.id.courseName).text = formatCourseNames(redeem?.getCourses())
            val redeemedAt = redeem?.getRedeemedAt()
            // null shows nothing and "-1" shows Unlimited; any other value is read as epoch
            // milliseconds, so it must be a numeric string or toLong throws.
            itemView.findViewById<TextView>(R.id.dateTime).text = when (redeemedAt) {
                null -> ""
                "-1" -> "Unlimited"
                else -> formatDate(redeemedAt.toLong())
            }

            // Parent Layout Click Listener.
            itemView.findViewById<LinearLayout>(R.id.itemParentLayout).setOnClickListener {
                // The model may be null here; the listener decides what to do with it.
                listener.onRedemptionClicked(redeem)
            }
        }
    }

    private fun formatDate(timeStamp: Long): String {
        val date = Date(timeStamp)
        // Day, short month, year, then 12-hour time with an AM/PM marker, in the device locale and
        // default time zone.
        val format = SimpleDateFormat("dd MMM,yyyy hh:mm aa", Locale.getDefault())
        return format.format(date)
    }

    private fun formatCourseNames(coursesModel: ArrayList<CourseAttributesModel>?): String {
        var output = ""
        if (coursesModel == null) return output
        if (coursesModel.size == 0) return output
        if (coursesModel.size == 1) return coursesModel[0].getName() ?: output
        else if (coursesModel.size >= 2) {
            // Adds every name but the last with a trailing comma and space, then the last one
            // bare, so ["Math", "Art", "Music"] gives "Math, Art, Music"; a null name among
            // several prints as null.
            for (i in 0..coursesModel.size - 2) {
                output += "${coursesModel[i].getName()}, "
            }
            output += coursesModel[coursesModel.size - 1].getName()
        }

        return output
    }

    interface RedemptionClickListener {
        fun onRedemptionClicked(redemptionModel: CouponRedemptionModel?)
    }

}
