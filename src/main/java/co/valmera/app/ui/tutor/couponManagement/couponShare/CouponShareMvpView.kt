package co.valmera.app.ui.tutor.couponManagement.couponShare

import co.valmera.app.ui.base.MvpView

/**
 * The coupon share screen, as its presenter sees it.
 */
interface CouponShareMvpView : MvpView
