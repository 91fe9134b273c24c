/*
 * Holds five coupon strings as a value type; couponType is private, so only the other four are
 * readable.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

data class UserAll(private val couponType: String,
                   val couponName: String,
                   val couponVaidity: String,
                   val couponId: String,
                   val couponAction: String){}
