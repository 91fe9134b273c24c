/*
 * Shows a read-only list of ResellerCoupon rows, each with its name and id. One layout is inflated
 * per row, and each bind copies the coupon's two fields into the row's text views; rows have no
 * click handlers and keep no state.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.edut.R

class ResellerCouponsAdapter(private val list: ArrayList<ResellerCoupon>)
    : RecyclerView.Adapter<ResellerCouponsAdapter.ResellerCouponViewHolder>() {

    class ResellerCouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks the views up again on each bind instead of caching them in the holder.
         */
        fun bind(coupon: ResellerCoupon) {
            val couponName: TextView = itemView.findViewById(R.id.couponName)
            val couponId: TextView = itemView.findViewById(R.id.couponId)

            couponName.text = coupon.couponName
            couponId.text = coupon.couponId
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResellerCouponViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.reseller_coupons_item, parent, false)
        return ResellerCouponViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ResellerCouponViewHolder, position: Int) {
        holder.bind(list[position])
    }

}
