/*
 * Shows a list of CouponInfo rows, each with text fields and an action label that the user can tap
 * to flip between an assigned look and a removed look. onCreateViewHolder inflates one row layout,
 * and onBindViewHolder hands the item at that position to its holder. The holder fills its views
 * and keeps the toggle state itself, not in the list.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.utils.ImageUtils2
import co.valmera.edut.R

class CouponOverviewAdapter(private val list: ArrayList<CouponInfo>) :
    RecyclerView.Adapter<CouponOverviewAdapter.CouponViewHolder>() {

    class CouponViewHolder(val holderView: View) : RecyclerView.ViewHolder(holderView) {

        /**
         * Per-holder flag that survives rebinding, so a recycled holder keeps its previous value
         * when the new item's couponAction matches neither known value.
         */
        var isAssigned = true

        fun bind(userAll: CouponInfo){
            val couponType : TextView = itemView.findViewById(R.id.couponType)
            val couponName : TextView = itemView.findViewById(R.id.couponName)
            val couponValidity : TextView = itemView.findViewById(R.id.couponVaidity)
            val couponId : TextView = itemView.findViewById(R.id.couponId)
            val couponAction : TextView = itemView.findViewById(R.id.couponAction)

            couponType.text = userAll.couponId
            couponName.text = userAll.couponName
            couponValidity.text = userAll.couponValidity
            couponId.text = userAll.couponId
            couponAction.text = userAll.couponAction

            // Sets the flag from the item before the click listener below can read it.
            updateIsAssigned(couponAction, userAll)

            // Each tap flips the flag and swaps the label, the color pair and the toast message;
            // the CouponInfo in the list is left unchanged.
            couponAction.setOnClickListener {
                isAssigned = if(isAssigned){
                    couponAction.text = "Assign"
                    ImageUtils2.applyColors(couponAction, "#009AE0", "#009AE0")
                    Toast.makeText(itemView.context, "Coupon code assigned! ", Toast.LENGTH_SHORT).show()
                    false
                }else{
                    couponAction.text = "Remove"
                    ImageUtils2.applyColors(couponAction, "#cd0000", "#cd0000")
                    Toast.makeText(itemView.context, "Coupon code removed! ", Toast.LENGTH_SHORT).show()
                    true
                }
            }


        }

        /**
         * Only the exact strings "REMOVE" and "ASSIGN" set the flag; any other value, including a
         * different letter case, leaves it as it was. The couponAction parameter is not read.
         */
        private fun updateIsAssigned(couponAction: TextView, e1: CouponInfo) {
            if(e1.couponAction == "REMOVE") {
                isAssigned = true
            }
            if(e1.couponAction == "ASSIGN"){
                isAssigned = false
            }
        }

    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.coupon_bottom_overview_item, parent, false)
        return CouponViewHolder(view)
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        holder.bind(list[position])
    }
}
