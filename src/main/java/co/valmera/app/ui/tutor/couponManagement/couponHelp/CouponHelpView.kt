package co.valmera.app.ui.tutor.couponManagement.couponHelp

import co.valmera.app.ui.base.MvpView

/**
 * The coupon help screen, as its presenter sees it.
 */
interface CouponHelpView : MvpView
