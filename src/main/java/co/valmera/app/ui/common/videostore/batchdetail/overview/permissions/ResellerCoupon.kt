/*
 * Holds one coupon's name and id for a row of ResellerCouponsAdapter.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

data class ResellerCoupon(
    val couponName : String,
    val couponId : String
) {
    override fun toString(): String = "ResellerCoupons(couponName=$couponName, couponId=$couponId)"
}
