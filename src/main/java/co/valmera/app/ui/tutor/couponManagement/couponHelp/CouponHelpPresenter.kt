/*
 * Presenter contract for the coupon help screen, adding nothing to MvpPresenter2.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import co.valmera.app.ui.base.MvpPresenter2

interface CouponHelpPresenter<V : CouponHelpView> : MvpPresenter2<V>
