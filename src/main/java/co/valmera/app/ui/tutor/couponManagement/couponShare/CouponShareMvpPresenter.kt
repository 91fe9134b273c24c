/*
 * Presenter contract for the coupon share screen, adding nothing to MvpPresenter2.
 */
package co.valmera.app.ui.tutor.couponManagement.couponShare

import co.valmera.app.ui.base.MvpPresenter2

interface CouponShareMvpPresenter<V : CouponShareMvpView> : MvpPresenter2<V>
