/*
 * Declares the presenter operations for the coupon discount-type step: coupon lookup by code,
 * amount validation, and checks of a picked date and time.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import co.valmera.app.ui.base.MvpPresenter2
import java.util.Calendar

interface CouponDiscountTypePresenter<V: CouponDiscountTypeView> : MvpPresenter2<V> {
    fun fetchCouponByCode(code : String)
    fun validateCouponAmount(amount : Int)
    fun isDateTimeInPast(dateCalendar : Calendar, hourOfDay : Int, minute : Int) : Boolean
    fun isTimeBeforeStart(dateCalendar : Calendar, startCalendar : Calendar, hourOfDay : Int, minute : Int) : Boolean
}
