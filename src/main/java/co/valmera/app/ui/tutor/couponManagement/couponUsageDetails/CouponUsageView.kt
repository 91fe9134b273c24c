/*
 * View callback for each loaded page, flagged true to replace the list, false to append.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel

interface CouponUsageView : MvpView {
    fun onUsageLoaded(success: Boolean, redeemModels: CouponRedemptionBaseModel?)
}
