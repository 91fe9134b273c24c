/*
 * Shows coupon models as cards in a RecyclerView and passes taps on a card or its three-dots icon
 * to the listener given at construction. Data comes in through setCoupons, which replaces the
 * list, or addCoupons, which appends to it, and each call refreshes the whole list.
 * onBindViewHolder picks the model by position, and bind fills the card's views and attaches fresh
 * click listeners.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.utils.ImageUtils
import co.valmera.edut.R

/**
 * The listener is kept for the adapter's lifetime, and every view holder reports clicks to it.
 */
class CouponListAdapter(val couponListAdapterInteraction: CouponListItemListener) :
    RecyclerView.Adapter<CouponListAdapter.CouponViewHolder>() {

    /**
     * Starts empty, so getItemCount is zero until a list arrives. After setCoupons this field
     * points at the caller's own list, not a copy.
     */
    private var coupons: ArrayList<CouponListingModel> = arrayListOf()

    /**
     * Both callbacks receive the model bound to the tapped row.
     */
    interface CouponListItemListener {
        fun onMoreOptionsClick(couponModel : CouponListingModel)
        fun onCouponClick(couponModel : CouponListingModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coupon_listing_item, parent, false)
        return CouponViewHolder(view)
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        val couponModel = coupons[position]
        holder.bind(couponModel)
    }

    override fun getItemCount(): Int = coupons.size

    /**
     * A null argument keeps the current list but still triggers a full refresh. A non-null one
     * becomes the backing list, so addCoupons later appends to that same object.
     */
    fun setCoupons(coupons: ArrayList<CouponListingModel>?) {
        coupons?.let { this.coupons = it }
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows. For example, 20 shown plus 20 added gives a count of 40.
     * The full refresh redraws every row, not only the new ones.
     */
    fun addCoupons(coupons: ArrayList<CouponListingModel>?) {
        coupons?.let { this.coupons.addAll(it) }
        notifyDataSetChanged()
    }

    inner class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up every view on each bind instead of caching them in the holder. The click
         * listeners are replaced on each bind, so a recycled card always reports the model it
         * currently shows.
         */
        fun bind(user: CouponListingModel) {
            val couponListItem = itemView.findViewById<View>(R.id.couponlistitem) as CardView
            val discountAmount= itemView.findViewById<View>(R.id.discountAmount) as TextView
            val studentType = itemView.findViewById<View>(R.id.studentType) as TextView
            val couponStatus = itemView.findViewById<View>(R.id.couponStatus) as TextView
            val couponName = itemView.findViewById<View>(R.id.couponName) as TextView
            val couponCodeText = itemView.findViewById<View>(R.id.tv_couponCodeText) as TextView
            val couponCode = itemView.findViewById<View>(R.id.couponCode) as TextView
            val couponUsageHistory = itemView.findViewById<View>(R.id.couponUsageHistory) as TextView
            val imgThreeDots = itemView.findViewById<View>(R.id.imgThreeDots) as ImageView
            val llLabel = itemView.findViewById<View>(R.id.llLabel) as LinearLayout

            discountAmount.text = user.label
            studentType.text = user?.couponType?.type
            // Passes the coupon type's color string along with the literal black hex string to the
            // helper.
            ImageUtils.setTextColor(studentType,user?.couponType?.color,"#000000")
            couponStatus.text = user?.couponStatus?.text
            // Tints the label background with the status color, or with the green hex when the
            // color is null. Color.parseColor throws IllegalArgumentException on a malformed color
            // string.
            ImageUtils.setTint(llLabel?.background, Color.parseColor(user?.couponStatus?.color?:"#52B062"))
            couponName.text = user.name
            // String concatenation with a null text yields the literal "null", so a missing
            // caption shows as "null : ".
            couponCodeText.text = user?.couponCode?.text+" : "
            couponCode.text = user?.couponCode?.value
            couponUsageHistory.text = user.usageHistory

            imgThreeDots.setOnClickListener {
                couponListAdapterInteraction.onMoreOptionsClick(user)
            }
            couponListItem.setOnClickListener {
                couponListAdapterInteraction.onCouponClick(user)
            }

        }
    }
}
